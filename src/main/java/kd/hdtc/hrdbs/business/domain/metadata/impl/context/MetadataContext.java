/*
 * Holds the per-thread state of one metadata generation run: create binds a new context to the
 * calling thread, get returns it from anywhere on that thread, and remove unbinds it. The
 * generation parameter and result are fixed when the context is built. setOriginMetadataNodeMap
 * then stores the raw design-time map and at once builds a parser, the entity, entity-tree, form
 * and list node wrappers, the root node and the key-to-table-name map. Those wrappers,
 * remove(String), getParentId and getRootNode stay null or throw until that map is set. The
 * FieldParam and EntryParam maps to RefMetadataNode are only stored here, for other steps to fill
 * and read.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.Map;
import java.util.Optional;

import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

public class MetadataContext {

    /**
     * Because the context is held in a ThreadLocal, it stays visible to later work on the same
     * thread until remove() is called.
     */
    private static final ThreadLocal<MetadataContext> THREAD_LOCAL = new ThreadLocal<>();

    /**
     * These six lookup maps are never filled here. They are only assigned, through the setters or
     * by direct writes to the public fields.
     */
    public Map<FieldParam, RefMetadataNode> entityObjNodeMap;
    public Map<FieldParam, RefMetadataNode> entryEntityObjNodeMap;
    public Map<EntryParam, RefMetadataNode> entryObjNodeMap;

    public Map<FieldParam, RefMetadataNode> currentNodeMap;
    public Map<EntryParam, RefMetadataNode> currentEntryNodeMap;
    public Map<FieldParam, RefMetadataNode> currentEntryEntityNodeMap;
    /**
     * Set by initMetadataNode from the entity node. Every MetadataSingleNode reads this same field
     * through getKeyTableNameMap and adds table names to it, so all nodes of a run share one map.
     */
    public Map<String, String> keyTableNameMap;

    private ExtendMetadata extendMetadata;

    private DesignMetadataParser designMetadataParser;

    private MetadataGenParam metadataGenParam;

    private MetadataGenResult metadataGenResult;

    private Map<String, Object> originMetadataNodeMap;

    private MetadataSingleNode rootNode;

    private EntityMetadataNode entityMetadataNode;

    private EntityTreeMetadataNode entityTreeMetadataNode;

    private FormMetadataNode formMetadataNode;

    private ListMetadataNode listMetadataNode;

    private String isvId;

    /**
     * Replaces any context already bound to the calling thread, so the returned instance is the
     * one that get() yields afterwards.
     */
    public static MetadataContext create(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        MetadataContext metadataContext = new MetadataContext(metadataGenParam, metadataGenResult);
        THREAD_LOCAL.set(metadataContext);
        return metadataContext;
    }

    public static MetadataContext get() {
        return THREAD_LOCAL.get();
    }

    public static void remove() {
        THREAD_LOCAL.remove();
    }


    /**
     * The constructor is private, so every instance comes from create and is bound to the thread.
     */
    private MetadataContext(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        this.metadataGenParam = metadataGenParam;
        this.metadataGenResult = metadataGenResult;
    }

    public String getIsvId() {
        return isvId;
    }

    public void setIsvId(String isvId) {
        this.isvId = isvId;
    }

    public MetadataGenParam getMetadataGenParam() {
        return metadataGenParam;
    }

    public MetadataGenResult getMetadataGenResult() {
        return metadataGenResult;
    }

    public Map<String, Object> getOriginMetadataNodeMap() {
        return originMetadataNodeMap;
    }

    /**
     * 设置完设计时对象之后，顺便初始化一下元数据结构对象，便于后面使用
     */
    public void setOriginMetadataNodeMap(Map<String, Object> originMetadataNodeMap) {
        this.originMetadataNodeMap = originMetadataNodeMap;
        // Rebuilding here means each call replaces the parser and all node wrappers that were
        // built from any earlier map.
        initMetadataNode();
    }

    public EntityMetadataNode getEntityMetadataNode() {
        return entityMetadataNode;
    }

    public EntityTreeMetadataNode getEntityTreeMetadataNode() {
        return entityTreeMetadataNode;
    }

    public ListMetadataNode getListMetadataNode() {
        return listMetadataNode;
    }

    public FormMetadataNode getFormMetadataNode() {
        return formMetadataNode;
    }

    public ExtendMetadata initExtendMetadata(String number) {
        this.extendMetadata = new ExtendMetadata(number);
        return this.extendMetadata;
    }

    /**
     * The parser has to be built first because every wrapper and the root node are read from it.
     */
    public void initMetadataNode() {
        designMetadataParser = new DesignMetadataParser(originMetadataNodeMap);
        entityMetadataNode = new EntityMetadataNode(designMetadataParser.getEntityMetadata());
        keyTableNameMap = entityMetadataNode.getKeyTableNameMap();
        entityTreeMetadataNode = new EntityTreeMetadataNode(designMetadataParser.getEntityTreeMetadata());
        formMetadataNode = new FormMetadataNode(designMetadataParser.getFormMetadata());
        // The root node is looked up by the metadata number taken from the base parameter.
        // setRootNode can later replace it.
        this.rootNode = designMetadataParser.getSingleNode(metadataGenParam.getBaseParam().getMetadataNumber());
        listMetadataNode = new ListMetadataNode(designMetadataParser.getListRootNode(), designMetadataParser.getListMetadata());
    }


    public Map<FieldParam, RefMetadataNode> getEntityObjNodeMap() {
        return entityObjNodeMap;
    }

    public void setEntityObjNodeMap(Map<FieldParam, RefMetadataNode> entityObjNodeMap) {
        this.entityObjNodeMap = entityObjNodeMap;
    }

    public DesignMetadataParser getDesignMetadataParser() {
        return designMetadataParser;
    }

    /**
     * Drops the key from all four wrappers. Their boolean results are ignored, so a key that is
     * missing from some or all of them causes no error.
     */
    public void remove(String node) {
        formMetadataNode.remove(node);
        entityMetadataNode.remove(node);
        entityTreeMetadataNode.remove(node);
        listMetadataNode.remove(node);
    }


    public Map<FieldParam, RefMetadataNode> getCurrentNodeMap() {
        return currentNodeMap;
    }

    public void setCurrentNodeMap(Map<FieldParam, RefMetadataNode> currentNodeMap) {
        this.currentNodeMap = currentNodeMap;
    }

    /**
     * Resolves a number to its id through the parser. MetadataSingleNode stores the result as a
     * ParentId.
     */
    public String getParentId(String number) {
        return designMetadataParser.getIdByNumber(number);
    }

    public MetadataSingleNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(MetadataSingleNode rootNode) {
        this.rootNode = rootNode;
    }

    public Map<EntryParam, RefMetadataNode> getEntryObjNodeMap() {
        return entryObjNodeMap;
    }

    public void setEntryObjNodeMap(Map<EntryParam, RefMetadataNode> entryObjNodeMap) {
        this.entryObjNodeMap = entryObjNodeMap;
    }

    public Map<EntryParam, RefMetadataNode> getCurrentEntryNodeMap() {
        return currentEntryNodeMap;
    }

    public void setCurrentEntryNodeMap(Map<EntryParam, RefMetadataNode> currentEntryNodeMap) {
        this.currentEntryNodeMap = currentEntryNodeMap;
    }

    public Map<FieldParam, RefMetadataNode> getEntryEntityObjNodeMap() {
        return entryEntityObjNodeMap;
    }

    public void setEntryEntityObjNodeMap(Map<FieldParam, RefMetadataNode> entryEntityObjNodeMap) {
        this.entryEntityObjNodeMap = entryEntityObjNodeMap;
    }

    public Map<FieldParam, RefMetadataNode> getCurrentEntryEntityNodeMap() {
        return currentEntryEntityNodeMap;
    }

    public void setCurrentEntryEntityNodeMap(Map<FieldParam, RefMetadataNode> currentEntryEntityNodeMap) {
        this.currentEntryEntityNodeMap = currentEntryEntityNodeMap;
    }

    public Map<String, String> getKeyTableNameMap() {
        return keyTableNameMap;
    }

    /**
     * A field that belongs to an entry is looked up in the entry-entity map, and any other field
     * in the current node map. Both lookups go through the thread's context from get(), not this
     * instance, and they match on FieldParam equality.
     */
    public RefMetadataNode getCurrentRefMetadataNode(FieldParam fieldParam) {
        if (fieldParam.getEntryParam() != null) {
            return get().getCurrentEntryEntityNodeMap().get(fieldParam);
        }
        return get().getCurrentNodeMap().get(fieldParam);
    }

    /**
     * If there is no bound context, no RefMetadataNode for the field, or a RefMetadataNode without
     * a single node, the Optional turns up empty and an HRDBSBizException naming the fieldParam is
     * thrown.
     */
    public MetadataSingleNode getMetadataSingleNode(FieldParam fieldParam) {
        return Optional.ofNullable(get())
                .map(it -> it.getCurrentRefMetadataNode(fieldParam))
                .map(RefMetadataNode::getMetadataSingleNode)
                .orElseThrow(() -> new HRDBSBizException("can not match metadata node, fieldParam = " + fieldParam));
    }
}
