/*
 * Holds one purchase lookup's outcome (sku, display name, state and error code) as an immutable
 * value compared field by field.
 */
package app.billing;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class PurchaseInfoResult {
    public final String name;
    public final int errorCode;
    public final String sku;
    public final int state;

    /**
     * Only name is checked for null; sku is stored as given.
     */
    public PurchaseInfoResult(String sku, String name, int state, int errorCode) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.sku = sku;
        this.name = name;
        this.state = state;
        this.errorCode = errorCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PurchaseInfoResult)) {
            return false;
        }
        PurchaseInfoResult other = (PurchaseInfoResult) obj;
        if (!Objects.equals(this.sku, other.sku)) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (this.state != other.state) {
            return false;
        }
        return this.errorCode == other.errorCode;
    }

    @Override
    public final int hashCode() {
        // Folds sku, name, state and errorCode with multiplier 31, the same four fields equals
        // compares.
        int ret = this.sku.hashCode() * 31;
        return ((ret + this.name.hashCode()) * 31 + this.state) * 31 + this.errorCode;
    }

    @Override
    public final String toString() {
        return "PurchaseInfoResult(sku=" + this.sku + ", name=" + this.name + ", state=" + this.state + ", errorCode=" + this.errorCode + ")";
    }
}
