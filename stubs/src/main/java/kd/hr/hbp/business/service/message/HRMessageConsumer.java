package kd.hr.hbp.business.service.message;

/**
 * Host platform stand-in: the base of a message-queue consumer the host runs.
 */
public class HRMessageConsumer {
}
