package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * Host platform stand-in: turns designer metadata into a form's metadata.
 */
public class FormMetadataConverter {

    public AbstractMetadata convertTo(Map<String, Object> designer) {
        return new FormMetadata(designer);
    }
}
