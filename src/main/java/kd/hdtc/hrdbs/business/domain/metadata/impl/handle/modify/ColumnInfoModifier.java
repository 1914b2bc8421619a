/*
 * Holds only a logger; the class defines no methods or other state.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ColumnInfoModifier {

    private static final Log LOG = LogFactory.getLog(ColumnInfoModifier.class);

}
