package kd.bos.context;

/**
 * Host platform stand-in: the context of the current request.
 */
public class RequestContext {
}
