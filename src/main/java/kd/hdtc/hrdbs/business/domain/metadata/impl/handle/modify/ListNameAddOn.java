/*
 * Writes the metadata name into the list metadata. The subformdesigner node and the root get the
 * bare name. The filter container and bill list nodes get a localized "%s列表" form built from it.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.ListMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

public class ListNameAddOn extends MetadataHandle {

    private static final Log LOG = LogFactory.getLog(ListNameAddOn.class);

    private static final String KEY_ONLY_ADD_NAME = "subformdesigner";

    private static final Set<String> KEY_NEED_ADD_SET = ImmutableSet.of("_filtercontainer_", "_billlist_");

    /**
     * Both fields are read at construction, so the context must be filled before this handler is
     * created.
     */
    private ListMetadataNode listMetadataNode = getMetadataContext().getListMetadataNode();

    private String metadataName = getMetadataContext().getMetadataGenParam().getBaseParam().getMetadataName();

    @Override
    public void handle() {
        listMetadataNode.modifyName(KEY_ONLY_ADD_NAME, metadataName);
        listMetadataNode.modifyRootName(metadataName);
        // The template comes from ResManager under key ListNameAddOn1, so the wording follows the
        // loaded language. Locale.ROOT only governs formatting.
        String listName = String.format(Locale.ROOT,
                ResManager.loadKDString("%s列表", "ListNameAddOn1", "hdtc-hrdbs-business"),
                metadataName);
        KEY_NEED_ADD_SET.forEach(key -> listMetadataNode.modifyName(key, listName));
    }
}
