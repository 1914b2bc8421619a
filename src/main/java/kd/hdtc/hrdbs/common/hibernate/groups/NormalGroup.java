package kd.hdtc.hrdbs.common.hibernate.groups;

/**
 * 普通元数据校验分组
 */
public interface NormalGroup {
}
