package kd.bos.designer.query;

import kd.bos.entity.datamodel.IDataModel;

/**
 * Host platform stand-in: saves the query that a query source form describes.
 */
public class QueryMetadataHelper {

    public String saveQueryMetadata(QueryDynSourcePlugIn plugIn, IDataModel model) {
        throw new UnsupportedOperationException("saving a query is not supported yet");
    }
}
