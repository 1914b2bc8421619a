/*
 * Builds a text script of DELETE and INSERT statements that recreates the stored rows of an entity
 * and of the tables derived from it. getPresetDataString resolves the entity's table configs, then
 * runs one SELECT per table through DB.query; for each row it appends a DELETE by the first key
 * column and then an INSERT of every selected column. Key values written so far are kept in
 * pkDataMap under APPID.TABLE.KEYCOLUMN keys in upper case. Tables without an explicit filter
 * build their where clause from those cached values, so a table is only found after the tables it
 * refers to have been processed. Extension tables are processed right after their parent for the
 * same reason.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.IMetaDataPresetDataDomainService;
import kd.hdtc.hrdbs.business.model.MetaDataConfigBo;
import kd.hdtc.hrdbs.business.model.MultiEntryDecodeBo;
import kd.hdtc.hrdbs.business.model.MultiTableDecodeBo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * The only state is pkDataMap, which getPresetDataString empties before building a script, so an
 * instance builds one script at a time.
 */
public class MetaDatePresetDataDomainServiceImpl implements IMetaDataPresetDataDomainService {

    /**
     * 初始数据主键数据缓存
     */
    private final Map<String, List<Object>> pkDataMap = new HashMap<>();
    /**
     * 空字符串
     */
    private static final String KEY_EMPTY = "";
    /**
     * where string，生成where ref的值
     */
    private static final String WHERE_STRING = " where ";

    @Override
    public String getPresetDataString(String entityNumber, String where) {
        // Clearing first drops keys from an earlier call, so reference filters only see key values
        // read in this run.
        pkDataMap.clear();
        // buildMetaConfigBoList gives null when no entity type exists for the number.
        List<MetaDataConfigBo> metaList = buildMetaConfigBoList(entityNumber, where);
        if (CollectionUtils.isEmpty(metaList)) {
            return KEY_EMPTY;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (MetaDataConfigBo dataConfig : metaList) {
            // Properties with a non-empty table group live in a separate extension table; grouping
            // gives one list per extension table, e.g. two properties in group a and one in group
            // b give keys a and b.
            Map<String, List<IDataEntityProperty>> extTableProMap = dataConfig.getPropList().stream()
                    .filter(pro -> StringUtils.isNotEmpty(pro.getTableGroup()))
                    .collect(Collectors.groupingBy(IDataEntityProperty::getTableGroup));
            // The main table is appended first so its key values are already in pkDataMap when
            // getExtendTableWhere looks them up for the extension tables.
            this.appendSql(dataConfig, stringBuilder);
            if (CollectionUtils.isNotEmpty(extTableProMap)) {
                handleExtTable(stringBuilder, dataConfig, extTableProMap);
            }
        }
        return stringBuilder.toString();
    }

    private void handleExtTable(StringBuilder stringBuilder,
                                MetaDataConfigBo dataConfig,
                                Map<String, List<IDataEntityProperty>> extTableProMap) {
        // Extension rows are matched to the main table through its key properties, leaving out the
        // one named pid.
        List<IDataEntityProperty> extMainPkProList = dataConfig.getPkList().stream().filter(pro -> !"pid".equals(pro.getName())).collect(Collectors.toList());
        for (Map.Entry<String, List<IDataEntityProperty>> extTableProEntry : extTableProMap.entrySet()) {
            String extTableSuffix = extTableProEntry.getKey();
            List<IDataEntityProperty> proList = extTableProEntry.getValue();
            // This adds to the list held by the grouping map, so the key properties join this
            // group's property list as well as the new config's key list.
            proList.addAll(extMainPkProList);
            // The extension table name is the parent alias plus "_" and the upper-cased group,
            // e.g. alias T_X with group ext gives T_X_EXT.
            MetaDataConfigBo extMetaDataConfigBo = new MetaDataConfigBo(dataConfig.getName(), dataConfig.getAlias() + "_" + extTableSuffix.toUpperCase(Locale.ROOT),
                    dataConfig.getAppId(), dataConfig.getDisplayName(), dataConfig.getDbRouteKey());
            extMetaDataConfigBo.setPropList(proList);
            extMetaDataConfigBo.getPkList().addAll(extMainPkProList);
            // A non-empty table group sends getWhere down the extension path and makes getFieldKey
            // keep only this group's fields plus the key columns.
            extMetaDataConfigBo.setTableGroup(extTableSuffix);
            appendSql(extMetaDataConfigBo, stringBuilder);
        }
    }

    /**
     * The list order is the order in which SELECTs run and statements are written, which decides
     * whether referenced key values are cached in time.
     */
    private List<MetaDataConfigBo> buildMetaConfigBoList(String entityNumber, String where) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        if (null == entityType) {
            return null;
        }
        List<MetaDataConfigBo> metaList = new ArrayList<>(16);

        MetaDataConfigBo metaDataConfigBo = new MetaDataConfigBo(entityType, null);
        // The caller's filter is set only on the main config; the others derive their filters from
        // cached key values.
        metaDataConfigBo.setWhere(where);
        MultiTableDecodeBo.addMetaDataConfig(metaDataConfigBo, metaList, null);

        MultiTableDecodeBo multiTableDecodeBo = new MultiTableDecodeBo(metaList);
        multiTableDecodeBo.parseMainMetaData(metaDataConfigBo);
        if (multiTableDecodeBo.isContainMulTab(metaDataConfigBo, new EntryProp(), false)) {
            //包含分录时追加分录表元数据
            new MultiEntryDecodeBo(metaList).addMetaData(metaDataConfigBo);
        }
        return metaList;
    }

    /**
     * 为metaDataConfigBo拼装查询语句
     *
     * @param metaDataConfigBo
     * @param stringBuilder
     */
    private void appendSql(MetaDataConfigBo metaDataConfigBo, StringBuilder stringBuilder) {

        // An empty filter means nothing could be matched, e.g. no parent rows were read, so the
        // table is skipped instead of being read in full.
        String where = getWhere(metaDataConfigBo);
        final String alias = metaDataConfigBo.getAlias();
        if (alias == null || alias.length() == 0 || KEY_EMPTY.equals(where)) {
            return;
        }
        // e.g. "select fid,fnumber from T_X  where fid in(1,2) ".
        String sql = "select " + getFieldKey(metaDataConfigBo) + " from " + alias + " " + where;
        DB.query(DBRoute.of(metaDataConfigBo.getDbRouteKey()), sql, resultSet -> {
            try {
                ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
                while (resultSet.next()) {
                    // Each row gets a DELETE before its INSERT, so running the script replaces
                    // existing rows rather than adding copies; the DELETE step also caches the
                    // row's key value.
                    appendDeleteSQL(stringBuilder, resultSetMetaData, metaDataConfigBo, resultSet);
                    appendInsertSql(resultSet, resultSetMetaData, stringBuilder, metaDataConfigBo);
                }
                // The value returned by the callback is not used.
                return KEY_EMPTY;
            } catch (Throwable throwable) {
                // sneakyThrow lets a checked SQLException leave the lambda unchanged, without
                // wrapping.
                throw sneakyThrow(throwable);
            }
        });

    }

    private String getWhere(MetaDataConfigBo metaDataConfigBo) {
        String where = metaDataConfigBo.getWhere();
        // An explicit filter takes priority; "fid=1" becomes " where fid=1", while text that
        // already contains " where " is used as is.
        if (StringUtils.isNotEmpty(where)) {
            if (where.contains(WHERE_STRING)) {
                return where;
            }
            return WHERE_STRING + where;
        }
        // Without a filter, configs without a table group are filtered by their references and
        // extension configs by their parent's keys.
        if (StringUtils.isEmpty(metaDataConfigBo.getTableGroup())) {
            return this.getRefWhere(metaDataConfigBo);
        }
        return this.getExtendTableWhere(metaDataConfigBo);
    }

    /**
     * Each reference entry whose key contains a dot and whose value names a cached key list adds
     * "field in(...)"; e.g. key x.fparentid with value app.t_p.fid and cached [1,2] gives " where
     * fparentid in(1,2) ", and more entries are joined with " and ".
     */
    private String getRefWhere(MetaDataConfigBo metaDataConfigBo) {
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, String> map = metaDataConfigBo.getReferenceMap();
        boolean isAppendFlag = false;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Upper-casing matches the upper-case keys that appendDeleteSQL stores.
            String value = entry.getValue().toUpperCase(Locale.ROOT);
            String key = entry.getKey();
            if (StringUtils.isEmpty(value) || !key.contains(".")) {
                continue;
            }
            List<Object> list = this.pkDataMap.get(value);
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            // The column name is the text after the last dot of the key.
            String field = key.substring(key.lastIndexOf('.') + 1);
            if (stringBuilder.length() == 0) {
                stringBuilder.append(WHERE_STRING);
            } else {
                stringBuilder.append(" and ");
            }
            // Text keys were stored already quoted by appendDeleteSQL, so the join gives valid
            // literals such as 'A01','A02'.
            String str = Joiner.on(",").join(list);
            stringBuilder.append(field).append(" in(").append(str).append(") ");
            isAppendFlag = true;
        }
        // An empty result makes appendSql skip the table.
        if (!isAppendFlag) {
            return KEY_EMPTY;
        }
        return stringBuilder.toString();
    }

    private String getExtendTableWhere(MetaDataConfigBo metaDataConfigBo) {
        // The "_" plus group suffix is cut from the alias to recover the parent table, e.g. group
        // EXT and alias T_X_EXT give T_X and the lookup key APP.T_X.FID.
        String tableGroup = "_" + metaDataConfigBo.getTableGroup();
        String tableName = metaDataConfigBo.getAlias();
        if (StringUtils.isNotEmpty(tableName) && tableName.contains(tableGroup)) {
            tableName = tableName.substring(0, tableName.lastIndexOf(tableGroup));
        }
        if (CollectionUtils.isEmpty(metaDataConfigBo.getPkList())) {
            return KEY_EMPTY;
        }
        // Only the first key column filters the extension table.
        String field = metaDataConfigBo.getPkList().get(0).getAlias();
        String key = (metaDataConfigBo.getAppId() + "." + tableName + "." + metaDataConfigBo.getPkList().get(0).getAlias()).toUpperCase(Locale.ROOT);
        List<Object> list = this.pkDataMap.get(key);
        if (CollectionUtils.isEmpty(list)) {
            return KEY_EMPTY;
        }
        return WHERE_STRING + field + " in(" + Joiner.on(",").join(list) + ")";
    }

    private String getFieldKey(MetaDataConfigBo metaDataConfigBo) {
        // Column names come from the properties that are not ignored, in lower case with
        // duplicates removed, and give the column order of the INSERT.
        List<String> fieldNameList = metaDataConfigBo.getPropList().stream()
                .filter(Objects::nonNull)
                .filter(arg -> !this.isIgnoreField(metaDataConfigBo, arg, metaDataConfigBo.getTableGroup()))
                .map(arg -> arg.getAlias().toLowerCase(Locale.ROOT))
                .distinct()
                .collect(Collectors.toList());

        String tableGroup = metaDataConfigBo.getTableGroup();
        // Extension configs also select the key columns, except pid, so each extension row carries
        // the key its DELETE is built from.
        if (StringUtils.isNotEmpty(tableGroup)) {
            fieldNameList.addAll(metaDataConfigBo.getPkList().stream().filter(Objects::nonNull)
                    .filter(arg -> !"pid".equals(arg.getName()))
                    .map(arg -> arg.getAlias().toLowerCase(Locale.ROOT))
                    .distinct()
                    .collect(Collectors.toList()));
        }

        // e.g. "fid,fnumber,fname".
        return String.join(",", fieldNameList);
    }

    /**
     * 以下情况忽略字段
     * 1. 属性为空或别名为空的字段
     * 2. 非多语言表中不入库的多语言文本字段
     * 3. 多选基础资料字段
     * 4. 复杂属性引用的id字段
     * 5. 非所属表格字段
     *
     * @param config      元数据配置BO
     * @param property    属性
     * @param tableGroup  表group
     * @return 是否忽略该字段
     */
    private boolean isIgnoreField(MetaDataConfigBo config, IDataEntityProperty property, String tableGroup) {
        if (property == null || StringUtils.isEmpty(property.getAlias())) {
            return true;
        }
        // A table alias ending in "_L" (case-sensitive) keeps multilingual text fields flagged as
        // not stored; e.g. T_X_L keeps them, T_X drops them.
        boolean mulCondition = property.isDbIgnore() && property instanceof MuliLangTextProp && !config.getAlias().endsWith("_L");
        if (mulCondition) {
            return true;
        }
        if (property instanceof MulBasedataProp) {
            return true;
        }
        List<DynamicComplexProperty> list = config.getPropList().stream().filter(arg -> arg instanceof DynamicComplexProperty)
                .map(arg -> (DynamicComplexProperty) arg).collect(Collectors.toList());
        // Names are compared ignoring case against the id property name of every complex property
        // in the config.
        if (list.stream().anyMatch(arg -> property.getName().equalsIgnoreCase(arg.getRefIdPropName()))) {
            return true;
        }
        // A config with a null group keeps only properties whose group is also null.
        return !isStrEquals(tableGroup, property.getTableGroup());
    }

    /**
     * Case-insensitive equality in which null equals only null.
     */
    private boolean isStrEquals(String str, String arg) {
        if (str == null) {
            return arg == null;
        }
        return str.equalsIgnoreCase(arg);
    }

    private void appendDeleteSQL(StringBuilder stringBuilder, ResultSetMetaData resultSetMetaData,
                                 MetaDataConfigBo metaDataConfigBo, ResultSet resultSet) throws SQLException {
        List<IDataEntityProperty> list = metaDataConfigBo.getPkList();
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Only the first key column is used; if the row has no such column or its value is null,
        // no DELETE is written and nothing is cached.
        String pkName = list.get(0).getAlias();
        int count = resultSetMetaData.getColumnCount();
        Object value = null;
        // The loop runs over all columns, so a later column with the same name overrides an
        // earlier match.
        for (int i = 1; i <= count; i++) {
            if (pkName.equalsIgnoreCase(resultSetMetaData.getColumnName(i))) {
                value = resultSet.getObject(i);
            }
        }
        if (value == null) {
            return;
        }

        stringBuilder.append("DELETE FROM ").append(metaDataConfigBo.getAlias().toUpperCase(Locale.ROOT))
                .append(" WHERE ");
        stringBuilder.append(pkName.toLowerCase(Locale.ROOT)).append(" =");
        // e.g. app id app, alias t_x and key fid give APP.T_X.FID, the same form getRefWhere and
        // getExtendTableWhere look up.
        String key = (metaDataConfigBo.getAppId() + "." + metaDataConfigBo.getAlias() + "." + pkName).toUpperCase(Locale.ROOT);
        List<Object> pkValueList = pkDataMap.get(key);
        if (CollectionUtils.isEmpty(pkValueList)) {
            pkValueList = new ArrayList<>();
        }
        // Text keys are cached trimmed and quoted, giving e.g. "DELETE FROM T_X WHERE fid =
        // 'A01';"; other keys are written bare, as in "fid =1001;".
        if (list.get(0) instanceof VarcharProp) {
            pkValueList.add("'" + value.toString().trim() + "'");
            stringBuilder.append(" '").append(value).append("';\n");
        } else {
            pkValueList.add(value);
            stringBuilder.append(value).append(";\n");
        }
        pkDataMap.put(key, pkValueList);
    }

    private void appendInsertSql(ResultSet resultSet, ResultSetMetaData resultSetMetaData, StringBuilder stringBuilder,
                                 MetaDataConfigBo metaDataConfigBo) throws SQLException {
        // Column names and their order come from the result set, matching the values written next,
        // e.g. "INSERT INTO T_X(fid,fname) VALUES(1, 'a');".
        stringBuilder.append("INSERT INTO ").append(metaDataConfigBo.getAlias()).append('(');
        int size = resultSetMetaData.getColumnCount();
        for (int i = 1; i <= size; i++) {
            String columnName = resultSetMetaData.getColumnName(i);
            if (i == size) {
                stringBuilder.append(columnName).append(')');
            } else {
                stringBuilder.append(columnName).append(',');
            }
        }
        stringBuilder.append(" VALUES(");
        // The value writer adds the closing ");" and newline after the last column.
        getInsertSqlByResultMetaData(resultSet, resultSetMetaData, stringBuilder);
    }


    private void getInsertSqlByResultMetaData(ResultSet rs, ResultSetMetaData rsmd,
                                              StringBuilder insertSql) throws SQLException {
        int size = rsmd.getColumnCount();
        for (int i = 1; i <= size; i++) {
            // The JDBC column type decides how the value is written; types not listed go through
            // initString as quoted text.
            int columnType = rsmd.getColumnType(i);
            String columnName = rsmd.getColumnName(i);
            switch (columnType) {
                case Types.NVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    initString(rs, insertSql, i, size, columnName);
                    break;
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                    // getLong returns 0 for SQL NULL, so wasNull is checked to write the word null
                    // instead of 0.
                    long longVal = rs.getLong(i);
                    Object columnValue = rs.wasNull() ? null : longVal;
                    if (i == size) {
                        insertSql.append(columnValue).append(");\n");
                    } else {
                        insertSql.append(columnValue).append(',');
                    }
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    BigDecimal decimalVal = rs.getBigDecimal(i);
                    // toPlainString avoids exponent notation, e.g. 1E+3 is written as 1000.
                    String decimalText = decimalVal == null ? null : decimalVal.toPlainString();
                    if (i == size) {
                        insertSql.append(decimalText).append(");\n");
                    } else {
                        insertSql.append(decimalText).append(',');
                    }
                    break;
                // Dates are written as JDBC {ts'...'} escapes; the fraction after the last '.' of
                // the Timestamp text is cut, e.g. "... 12:30:45.123" becomes "... 12:30:45".
                case Types.TIMESTAMP:
                case Types.DATE:
                    if (i == size) {
                        Object timeVal = rs.getTimestamp(i);
                        // A null timestamp is appended as the word null.
                        if (timeVal == null) {
                            insertSql.append(timeVal).append(");\n ");
                        } else {
                            String tmpVal = timeVal.toString();
                            tmpVal = tmpVal.substring(0, tmpVal.lastIndexOf('.'));
                            insertSql.append("{ts'").append(tmpVal).append("'});\n");
                        }
                    } else {
                        Object timeVal = rs.getTimestamp(i);
                        if (timeVal == null) {
                            insertSql.append(timeVal).append(',');
                        } else {
                            String tmpVal = timeVal.toString();
                            tmpVal = tmpVal.substring(0, tmpVal.lastIndexOf('.'));
                            insertSql.append("{ts'").append(tmpVal).append("'},");
                        }
                    }
                    break;
                default:
                    initString(rs, insertSql, i, size, columnName);
                    break;
            }
        }
    }

    /**
     * Null gives the word null; single quotes are doubled, e.g. O'Neil becomes 'O''Neil'; an empty
     * or whitespace-only value becomes a single space; the last column closes the statement.
     */
    private void initString(ResultSet rs, StringBuilder insertSql, int i, int size, String columnName) throws SQLException {
        if (i == size) {
            if (rs.getString(i) == null) {
                insertSql.append("null").append(");\n ");
            } else {
                String columnValue = rs.getString(i);
                if (columnValue != null && columnValue.contains("'")) {
                    columnValue = columnValue.replace("'", "''");
                } else if (StringUtils.isBlank(columnValue)) {
                    columnValue = " ";
                }
                insertSql.append(" '").append(columnValue).append("');\n");
            }
        } else {
            if (rs.getString(i) == null) {
                insertSql.append("null,");
            } else {
                String columnValue = rs.getString(i);
                if (columnValue != null && columnValue.contains("'")) {
                    columnValue = columnValue.replace("'", "''");
                } else if (StringUtils.isBlank(columnValue)) {
                    columnValue = " ";
                }
                insertSql.append(" '").append(columnValue).append("',");
            }
        }
    }

    /**
     * 在不声明受检异常的回调中原样抛出异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and T is erased, so the original exception leaves as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
