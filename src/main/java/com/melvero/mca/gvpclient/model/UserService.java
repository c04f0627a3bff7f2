/*
 * Describes one service of the user parsed from JSON, with the agreement flags kept as received.
 * The five isXService checks share the private is helper. That helper parses serviceTypeName again
 * on every call and compares the result with a single ServiceTypeName constant by identity.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.type.ServiceTypeName;

/**
 * A service the user has (GetUserServices) and whether its agreement was accepted.
 */
public class UserService {

    @Key("ID")
    public long id;

    /** A {@link ServiceTypeName} value. */
    @Key("ServiceTypeName")
    public String serviceTypeName;

    @Key("RequiresUserAgreement")
    public boolean requiresUserAgreement;

    @Key("AgreementAccepted")
    public boolean agreementAccepted;

    /**
     * An identity comparison is enough because each enum constant is a single instance.
     */
    private boolean is(ServiceTypeName name) {
        return ServiceTypeName.fromString(serviceTypeName) == name;
    }

    /**
     * Each of these checks is independent and re-derives the type from the stored name, so
     * changing serviceTypeName changes their answers at once.
     */
    public boolean isCPVRService() {
        return is(ServiceTypeName.C_PVR);
    }

    public boolean isNPVRService() {
        return is(ServiceTypeName.N_PVR);
    }

    public boolean isAdvancedTVService() {
        return is(ServiceTypeName.ADVANCED_TV);
    }

    public boolean isBlockTVoDService() {
        return is(ServiceTypeName.BLOCK_TVOD);
    }

    public boolean isLiveTVService() {
        return is(ServiceTypeName.LIVE_TV);
    }

    @Override
    public String toString() {
        return "UserService{id=" + id + ", serviceTypeName=" + serviceTypeName + ", requiresUserAgreement="
                + requiresUserAgreement + ", agreementAccepted=" + agreementAccepted + '}';
    }
}
