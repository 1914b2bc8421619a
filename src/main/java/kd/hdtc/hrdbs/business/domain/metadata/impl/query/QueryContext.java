/*
 * Holds the state of one query generation run in a thread-local slot. create builds a context from
 * the parameters and result and installs it for the current thread; get hands it to the generator,
 * QueryJudge users and builders; remove clears the slot. On construction, the context seeds the
 * result's query and list numbers and indexes the configuration fields and list fields by key. A
 * form view, and separately a design metadata map with its list number and type, can each be bound
 * only once; a second bind throws.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.pojo.query.QueryList;

/**
 * 查询生成上下文参数。
 *
 */
public class QueryContext {
    private static final Log LOG = LogFactory.getLog(QueryContext.class);

    /**
     * 当前线程内共享的上下文
     */
    private static final ThreadLocal<QueryContext> THREAD_LOCAL = new ThreadLocal<>();

    private QueryGenParam queryGenParam;
    private QueryGenResult queryGenResult;
    private IFormView queryView;
    private Map<String, Object> designMetaDataMap;
    private DesignMetadataParser designMetadataParser;
    /**
     * Both flags start false and can only be switched on, never reset.
     */
    private boolean newCreateConfig = false;
    private boolean newCreateList = false;
    private Map<String, QueryField> queryFieldMap;
    private Map<String, QueryField> queryListFieldMap;
    private List<QueryField> queryListFieldList;
    /**
     * Starts empty and can be replaced as a whole through its setter.
     */
    private Map<String, QueryField> needQueryFieldMap = Maps.newHashMapWithExpectedSize(16);
    private String listNumber;
    private String listType;

    public QueryContext(QueryGenParam queryGenParam, QueryGenResult queryGenResult) {
        this.queryGenParam = queryGenParam;
        this.queryGenResult = queryGenResult;
        // A query without a list leaves the result's list number null.
        queryGenResult.setQueryNumber(Optional.ofNullable(queryGenParam).map(QueryGenParam::getNumber).orElse(null));
        queryGenResult.setQueryListNumber(Optional.ofNullable(queryGenParam).map(QueryGenParam::getQueryList).map(QueryList::getListNumber).orElse(null));
        // Fields are keyed through getQueryKey, and when two fields produce the same key the first
        // one is kept.
        queryFieldMap = queryGenParam.getQueryFieldList().stream().collect(Collectors.toMap(
                it -> this.getQueryKey(it),
                Function.identity(), (o1, o2) -> o1));
        // List fields default to the configuration fields. They switch to the list's own fields
        // only when a list is given and isFieldSameAsConfig is false.
        queryListFieldList = queryGenParam.getQueryFieldList();
        if (queryGenParam.getQueryList() != null && !queryGenParam.getQueryList().isFieldSameAsConfig()) {
            queryListFieldList = queryGenParam.getQueryList().getQueryFieldList();
        }
        queryListFieldMap = queryListFieldList.stream().collect(Collectors.toMap(
                it -> this.getQueryKey(it),
                Function.identity(), (o1, o2) -> o1));
    }

    /**
     * A field of the main entity, matched ignoring case, is keyed by its field number alone; any
     * other field is prefixed with its entity alias. For example, field "age" on the main entity
     * gives "age", while the same field on a sub entity aliased "b" gives "b.age".
     */
    private String getQueryKey(QueryField queryField) {
        if (queryField.getQueryEntity().getNumber().equalsIgnoreCase(queryGenParam.getMainEntity().getNumber())) {
            return queryField.getFieldNumber();
        }
        return queryField.getQueryEntity().getAlias() + "." + queryField.getFieldNumber();
    }

    /**
     * Any context already set on this thread is replaced without being checked.
     */
    public static QueryContext create(QueryGenParam queryGenParam, QueryGenResult queryGenResult) {
        QueryContext queryContext = new QueryContext(queryGenParam, queryGenResult);
        THREAD_LOCAL.set(queryContext);
        return queryContext;
    }

    public static void remove() {
        THREAD_LOCAL.remove();
    }

    public static QueryContext get() {
        return THREAD_LOCAL.get();
    }

    public QueryGenParam getQueryGenParam() {
        return queryGenParam;
    }

    public QueryGenResult getQueryGenResult() {
        return queryGenResult;
    }

    public Map<String, QueryField> getQueryFieldMap() {
        return queryFieldMap;
    }

    public void addNewCreateConfig() {
        newCreateConfig = true;
    }

    public void addNewCreateList() {
        newCreateList = true;
    }

    public boolean isNewCreateConfig() {
        return newCreateConfig;
    }

    public boolean isNewCreateList() {
        return newCreateList;
    }

    /**
     * 绑定查询元数据视图
     *
     * @param formView 视图
     */
    public void bind(IFormView formView) {
        // A view may be bound only once per context; the guard checks only the view, so binding
        // design metadata is unaffected.
        if (queryView != null) {
            throw new HRDBSBizException("query dynamic object already bind");
        }

        queryView = formView;
    }

    public IFormView getQueryView() {
        return queryView;
    }

    /**
     * This overload has its own once-only guard, based on the design map, and builds the parser
     * from that map at bind time.
     */
    public void bind(Map<String, Object> designMetaDataMap, String listNumber, String listType) {
        if (this.designMetaDataMap != null) {
            throw new HRDBSBizException("query dynamic object already bind");
        }

        this.designMetaDataMap = designMetaDataMap;
        this.designMetadataParser = new DesignMetadataParser(designMetaDataMap);
        this.listNumber = listNumber;
        this.listType = listType;
    }

    public Map<String, Object> getDesignMetaDataMap() {
        return designMetaDataMap;
    }

    public DesignMetadataParser getDesignMetadataParser() {
        return designMetadataParser;
    }

    public String getListNumber() {
        return listNumber;
    }

    public String getListType() {
        return listType;
    }

    public Map<String, QueryField> getNeedQueryFieldMap() {
        return needQueryFieldMap;
    }

    /**
     * The given map replaces the current one by reference.
     */
    public void setNeedQueryFieldMap(Map<String, QueryField> needQueryFieldMap) {
        this.needQueryFieldMap = needQueryFieldMap;
    }

    public Map<String, QueryField> getQueryListFieldMap() {
        return queryListFieldMap;
    }

    public List<QueryField> getQueryListFieldList() {
        return queryListFieldList;
    }
}
