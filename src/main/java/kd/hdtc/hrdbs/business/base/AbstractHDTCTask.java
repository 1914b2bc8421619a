/*
 * Scheduler task base whose execute does nothing; subclasses override it to do the scheduled work.
 */
package kd.hdtc.hrdbs.business.base;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 调度任务基类
 */
public class AbstractHDTCTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // do nothing
    }
}
