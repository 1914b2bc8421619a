package kd.hdtc.hrdbs.common.hibernate.groups;

/**
 * 中间表校验分组
 */
public interface MidGroup {
}
