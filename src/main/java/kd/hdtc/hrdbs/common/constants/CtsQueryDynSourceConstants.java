package kd.hdtc.hrdbs.common.constants;

/**
 * 查询数据源常量
 */
public interface CtsQueryDynSourceConstants {

    /**
     * The operation types of the main entity that a query keeps, with their permission items: those
     * that only read data (view, refresh, export).
     */
    String[] INNER_OPERATION_KEYS = {"view", "refresh", "export"};
}
