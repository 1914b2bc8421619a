/*
 * Holds, as interface constants, the JSON node names, property keys, control and field type names
 * and fixed values that appear in form metadata content. Every field is implicitly public static
 * final, so code can use the values directly or by implementing the interface. Most entries are
 * string literals. The field type names come from Class.getSimpleName, and the lists, sets and
 * compiled Pattern are built once when the interface is initialised. The nested FormPlugin
 * interface groups the keys of a form plugin entry.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;

/**
 * 常量类 集中管理元数据JSON内容节点
 * 
 */
public interface MetaNodeConstants {

    /**
     * TYPE ("_Type_") and TREE_TYPE ("Type") are two different keys, and both are gathered into
     * TYPE_LIST further down.
     */
    String TYPE        = "_Type_";
    String TREE_TYPE = "Type";
    String STYLE = "Style";

    /**
     * BUSINESS_AP has the same value as NODE_BUSINESSAP, so comparing against either one gives the
     * same result.
     */
    String BUSINESS_AP = "businessap";
    String PARENT_ID = "ParentId";
    String INVISIBLE = "Invisible";
    String VISIBLE   = "Visible";
    /**
     * PARENT_ID_SYM differs from PARENT_ID only in the case of its first letter. String.equals and
     * map lookups are case-sensitive, so the constant used must match the casing in the JSON being
     * read.
     */
    String PARENT_ID_SYM = "parentId";
    String NAME = "Name";
    String OPERATION_KEY = "OperationKey";
    String KEY = "Key";
    String SHOW_SEQ = "ShowSeq";
    String LOCK = "Lock";
    String SHOW_SEL_CHEXKBOX = "ShowSelChexkbox";

    // 字段类型
    String TEXT_FIELD = TextField.class.getSimpleName();
    /**
     * These names are resolved by getSimpleName when the interface initialises, so they are not
     * compile-time constants and cannot be switch case labels; for example, TEXT_FIELD evaluates
     * to "TextField".
     */
    String MULI_LANG_TEXT_FIELD = MuliLangTextField.class.getSimpleName();
    String BASE_DATA_PROP_FIELD = BasedataPropField.class.getSimpleName();
    String LARGE_TEXT_FIELD = LargeTextField.class.getSimpleName();
    String ENTRY_ENTITY = EntryEntity.class.getSimpleName();

    // 元数据信息
    String GL = "GL";
    String REF_BASE_FIELD_ID = "RefBaseFieldId";
    String INHERIT = "Inherit";
    String CLASS_NAME = "ClassName";
    String DESCRIPTION = "Description";

    // 其他信息
    String BIZ_UNIT_ID = "23X1H9WQ7S6U";
    String MID_TEMP_ID = "20RI2G3NWYT3";

    String INDEX = "Index";
    String OPERATION_TYPE = "OperationType";
    String OPERATION = "Operation";
    String ENTRY_OP_PARAMETER = "EntryOpParameter";
    String ENTRY_ID = "EntryId";
    String ENTRY = "entry";
    String PARAMETER = "Parameter";
    String BIZ_APP_ID = "bizappid";
    String FORM = "form";
    String BIZ_UNIT = "bizunit";
    String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";
    String BIZ_UNIT_ID_SYM = "bizunitid";
    String BIZ_APP = "bizapp";
    String MODEL_TYPE = "modelType";
    
    String ADV_CON_BAR_ITEM_AP = "AdvConBarItemAp";
    String BILL_FORM_MODEL = "BillFormModel";

    // 表哈希中的字段英文
    String ENTITY_NUMBER = "entitynumber";
    String NUMBER_ALIAS = "numberalias";
    String INTER_MEDIATE_TABLE = "intermediatetable";
    String HRIC_INITMIDTPL = "hric_initmidtpl";

    //节点英文
    String NODE_ITEMS = "Items";
    String NODE_OPERATIONS = "Operations";
    String NODE_UI = "ui";
    String NODE_FORMMETA = "formmeta";
    String NODE_LISTMETA = "ListMeta";
    String NODE_ENTITYTREE = "entitytree";
    String NODE_ENTITYMETA = "entitymeta";
    String NODE_DBROUTE = "dbRoute";
    String NODE_BUSINESSAP = "businessap";

    /**
     * ID and NODE_ID both hold "Id", and NODE_KEY holds the same "Key" as KEY, so the constants
     * are interchangeable in lookups.
     */
    String ID = "Id";
    String NODE_ID= "Id";
    String NODE_KEY= "Key";
    String NEW_ENTRY = "newentry";
    String DELETE_ENTRY = "deleteentry";
    String DEL_ENTRY = "delentry";
    String ADV_CON_TOOLBAR_AP = "AdvConToolbarAp";
    String ADV_CON_TOOLBAR_AP_KEY = "advctlbarap";
    String CHANGE = "change";
    String DO_NOTHING = "donothing";
    String PLUGIN = "Plugin";
    String ADV_CON_CHILD_PANEL_AP = "AdvConChildPanelAp";
    String ADV_CON_CHILD_PANEL_AP_KEY = "advchdpl";
    String NODE_TABLENAME = "TableName";
    String NODE_BASEENTITY= "BaseEntity";
    String NODE_ISV = "Isv";
    String NODE_ISDEVELOPER = "isDeveloper";
    String NODE_FIELDNAME= "FieldName";
    String NODE_COLLAPSIBLE= "Collapsible";//是否可收缩
    String BACK_COLOR = "BackColor";
    String ADV_CON_AP = "AdvConAp";
    String ADV_CON_AP_KEY = "adventry";
    String BIGINT_FIELD_ENTRY = "BigintFieldEntry";
    String COMBO_FIELD_ENTRY = "ComboFieldEntry";
    /**
     * Top and Margin keep mixed-case constant names. Top pairs with TOP_VALUE "10px", and COLOR is
     * a hex colour value rather than a node key such as BACK_COLOR.
     */
    String Top = "Top";
    String TOP_VALUE = "10px";
    String GROW = "Grow";
    String SHRINK = "Shrink";
    String WIDTH = "Width";
    String WIDTH_VALUE = "100%";
    String Margin ="Margin";
    String COLOR ="#ffffff";
    String VAULE_ENTRYENTITY = "EntryEntity";
    String CONTENT_PANEL = "n_extinfo";
    String VAULE_SUBENTRYENTITY = "SubEntryEntity";
    String ENTRY_FIELD_AP = "EntryFieldAp";
    String FIELD_AP = "FieldAp";
    String DEF_VALUE_DESIGN = "DefValueDesign";
    String FUNC_PARAMETER = "FuncParameter";
    String FUNC_TYPE = "FuncType";
    /**
     * ATTACHMENT_WIDTH has the same value as WIDTH, so both name one "Width" key.
     */
    String ATTACHMENT_WIDTH = "Width";
    String ATTACHMENT_ENTITY_ID = "EntityId";
    String ATTACHMENT_BIZ_BASE_DATA = "BizBasedata";
    String ATTACHMENT_PANEL_AP_TYPE = "AttachmentPanelAp";
    String BASE_DATA_FORM_AP = "BasedataFormAp";

    String LIST_COLUMN_SEQ_COLUMN_TYPE = "SeqColumnType";
    /**
     * OPERATIONS_COIN has the same value as NODE_OPERATIONS ("Operations").
     */
    String OPERATIONS_COIN = "Operations";
    String ENTITY_ID = "entityId";
    String LIST_COLUMN_ORDER = "Order";
    String FORM_PLUGIN_QUERY_LIST_FORM_AP = "QueryListFormAp";
    String LIST_COLUMN_ORDER_AND_FILTER = "ColumnOrderAndFilter";

    // 区间字段集合
    Set<String> RANGE_KEY_SET = 
        ImmutableSet.of(
             "StartDateFieldKey"
            ,"EndDateFieldKey"
            ,"LongitudeFieldName"
            ,"LatitudeFieldName"
            ,"AddressFieldName"
        )
    ;
    
    // 区间类型
    Set<String> RANGE_TYPE_SET = ImmutableSet.of("DateRangeField", "TimeRangeField");
    
    /**
     * ImmutableList keeps the declared order, "_Type_" then "Type". Code that walks the list and
     * stops at the first key present therefore prefers "_Type_".
     */
    List<String> TYPE_LIST = ImmutableList.of(TYPE, TREE_TYPE);
    String DEV_TYPE = "devType";
    String DEFAULT_LOCALE = "zh_CN";
    String NODE_FIELDID = "FieldId";
    String NODE_LIST_FIELD_ID = "ListFieldId";
    String HYPER_LINK = "Hyperlink";
    String START_DATE_FIELD_NAME = "StartDateFieldName";
    String END_DATE_FIELD_NAME = "EndDateFieldName";
    /**
     * START_DATE_FIELD_KEY and END_DATE_FIELD_KEY repeat entries already in RANGE_KEY_SET. The
     * "_start" and "_end" suffixes are declared next to their matching key.
     */
    String START_DATE_FIELD_KEY = "StartDateFieldKey";
    String START_DATE_FIELD_KEY_SUFFIX = "_start";
    String END_DATE_FIELD_KEY = "EndDateFieldKey";
    String END_DATE_FIELD_KEY_SUFFIX = "_end";
    int FIELD_NAME_MAX_LENGTH = 25;
    int MUL_TABLE_NAME_PREFIX_MAX_LENGTH = 21;
    /**
     * The two prefixes differ in length: "fk_" has three characters and "f" has one.
     */
    String ISV_FIELD_PREFIX = "fk_";
    String KINGDEE_FIELD_PREFIX = "f";
    String ISV_KINGDEE = "kingdee";
    /**
     * The regex must match the whole string: a name ending in "_exthr" followed by zero to two
     * digits. For example "abc_exthr" and "abc_exthr12" match under matches(), but "abc_exthr123"
     * and "abc_exthr_x" do not.
     */
    String HR_APP_SUFFIX = ".*_exthr\\d{0,2}$";
    /**
     * The pattern is compiled once from HR_APP_SUFFIX at initialisation, so callers reuse it
     * instead of recompiling the string each time. Pattern instances are immutable and can be
     * shared across threads.
     */
    Pattern HR_APP_SUFFIX_PATTERN = Pattern.compile(MetaNodeConstants.HR_APP_SUFFIX);
    String FAST_SEARCH_GRID_VIEW = "fastsearchgridview";

    String GRID_VIEW = "gridview";

    String FILTER_COLUMN_AP = "FilterColumnAp";

    String COMMON_FILTER_COLUMN_AP = "CommonFilterColumnAp";

    String COMMON_BASE_DATA_FILTER_COLUMN_AP = "CommonBaseDataFilterColumnAp";
    String SCHEME_FILTER_VIEW = "schemefilterview";

    String SCHEME_COMBO_FILTER_COLUMN_AP = "SchemeComboFilterColumnAp";

    String AVATAR_LIST_COLUMN_AP = "AvatarListColumnAp";
    String DATE_LIST_COLUMN_AP = "DateListColumnAp";
    String DECIMAL_LIST_COLUMN_AP = "DecimalListColumnAp";
    String PICTURE_LIST_COLUMN_AP = "PictureListColumnAp";
    String CHECKBOX_LIST_COLUMN_AP = "CheckBoxListColumnAp";
    String MULCOMBO_LIST_COLUMN_AP = "MulComboListColumnAp";
    String COMBO_LIST_COLUMN_AP = "ComboListColumnAp";
    String TIME_LIST_COLUMN_AP = "TimeListColumnAp";
    String SPLIT_TABLES = "SplitTables";
    String SUFFIX = "Suffix";
    String MUL_BASE_DATA_FIELD_ENTRY = "MulBasedataFieldentry";
    String SUFFIX_Z = "Z";
    String LIST_COLUMN_AP = "ListColumnAp";
    String EXT_SUFFIX = "_ext";
    String SUCCESS = "success";
    String MUL_BASE_DATA_FIELD = "MulBasedataField";

    /**
     * The nested constants FORM_PLUGIN_TYPE, FORM_PLUGIN_DESCRIPTION and FORM_PLUGIN_CLASSNAME
     * repeat the outer TYPE, DESCRIPTION and CLASS_NAME values under plugin-specific names.
     */
    interface FormPlugin {
        String FORM_PLUGIN_FPK = "FPK";
        String FORM_PLUGIN_TYPE = "_Type_";
        String FORM_PLUGIN_DESCRIPTION = "Description";
        String FORM_PLUGIN_CLASSNAME = "ClassName";
        String FORM_PLUGIN_ENABLED = "Enabled";
        String FORM_PLUGIN_BIZ_APP_ID = "BizAppId";
        String FORM_PLUGIN_PLUGINS = "Plugins";
    }
}
