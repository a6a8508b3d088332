/*
 * Holds one protected message's licence as five text fields, each wrapped through the statically
 * imported AirSyncBase.valueOf. The expiry date stays text and is never parsed here, so a caller
 * comparing dates must parse it itself.
 */
package com.brivirix.hd3.api.base.protocol.namespace;

import static com.brivirix.hd3.api.base.protocol.namespace.AirSyncBase.valueOf;

/**
 * RightsManagement: the rights-management licence of a protected message.
 */
public final class RightsManagement {
    private RightsManagement() {
    }

    public static final class RightsManagementLicenseElement {
        public final ValueElement mTemplateId;
        public final ValueElement mTemplateName;
        public final ValueElement mTemplateDescription;
        public final ValueElement mContentOwner;
        public final ValueElement mContentExpiryDate;

        /**
         * The parameters follow field order: template id, name, description, owner, expiry date;
         * all are Strings, so the compiler does not check their order.
         */
        public RightsManagementLicenseElement(String templateId, String templateName, String templateDescription,
                String contentOwner, String contentExpiryDate) {
            mTemplateId = valueOf(templateId);
            mTemplateName = valueOf(templateName);
            mTemplateDescription = valueOf(templateDescription);
            mContentOwner = valueOf(contentOwner);
            mContentExpiryDate = valueOf(contentExpiryDate);
        }
    }
}
