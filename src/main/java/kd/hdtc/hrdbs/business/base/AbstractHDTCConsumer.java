package kd.hdtc.hrdbs.business.base;

import kd.hr.hbp.business.service.message.HRMessageConsumer;

/**
 * MQ 消费抽象类
 */
public class AbstractHDTCConsumer extends HRMessageConsumer {
}
