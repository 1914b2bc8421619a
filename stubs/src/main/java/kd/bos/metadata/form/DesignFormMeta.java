package kd.bos.metadata.form;

/**
 * Host platform stand-in: the persisted form of designer metadata (table t_meta_formdesign).
 */
public class DesignFormMeta {
}
