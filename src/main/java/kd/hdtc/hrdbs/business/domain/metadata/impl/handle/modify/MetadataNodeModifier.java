/*
 * Renames existing nodes whose field params are marked update, first for the top-level fields and
 * then for each entry's fields. Both lists are read from the context's generation param when the
 * instance is created, so handle works on the lists that were present at that moment.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import java.util.List;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

public class MetadataNodeModifier extends MetadataHandle {

    private final List<FieldParam> fieldParamList = super.getMetadataContext().getMetadataGenParam().getFieldParamList();

    private final List<EntryParam> entryParamList = super.getMetadataContext().getMetadataGenParam().getEntryParamList();

    @Override
    public void handle() {
        doModify();
    }

    private void doModify() {
        modifyFieldName(fieldParamList);
        // The entry list is iterated without a null check, so the generation param must supply a
        // non-null list.
        for (EntryParam entryParam : entryParamList) {
            modifyFieldName(entryParam.getFieldParamList());
        }
    }

    /**
     * 修改名称
     *
     * @param fieldParamList
     */
    private void modifyFieldName(List<FieldParam> fieldParamList) {
        // Only params marked update are renamed; added and deleted ones are left to other
        // handlers.
        fieldParamList.stream()
                .filter(fieldParam -> fieldParam.isUpdate())
                .forEach(fieldParam -> {
                            MetadataSingleNode singleNode = super.getMetadataContext().getMetadataSingleNode(fieldParam);
                            singleNode.modifyName(fieldParam.getName());
                });
    }
}
