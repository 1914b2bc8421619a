package kd.hdtc.hrdbs.business.domain.metadata.impl.query.list;

/**
 * 继承实体
 *
 *
 */
public class ExtendNewQueryListModifier extends ExtendModifyQueryListModifier {

}
