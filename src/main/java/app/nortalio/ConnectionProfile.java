/*
 * Mutable value type for one saved connection: a name, address, port and connection type, with
 * equality, hashing and text form taken over all four fields.
 */
package app.nortalio;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionProfile {

    public String name;

    public String ip;

    public int port;

    public String connectionType;

    /**
     * Port comes first in the argument list; the Kotlin null checks reject a null name, ip or
     * connection type before any field is set.
     */
    public ConnectionProfile(int port, String name, String ip, String connectionType) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(connectionType, "connectionType");
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.connectionType = connectionType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConnectionProfile)) {
            return false;
        }
        ConnectionProfile that = (ConnectionProfile) other;
        if (!Objects.equals(this.name, that.name)) {
            return false;
        }
        if (!Objects.equals(this.ip, that.ip)) {
            return false;
        }
        if (this.port != that.port) {
            return false;
        }
        if (!Objects.equals(this.connectionType, that.connectionType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields in order with the usual multiplier 31, and int overflow simply
        // wraps. EditProfileListener edits these public fields in place, so a profile's hash
        // changes after an edit; a profile must not be edited while it is a member of a hash-based
        // set or a map key.
        int result = name.hashCode();
        result = 31 * result + ip.hashCode();
        result = 31 * result + port;
        result = 31 * result + connectionType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Output has the form ConnectionProfile(name=..., ip=..., port=..., connectionType=...),
        // with the fields in declaration order.
        builder.append("ConnectionProfile(");
        builder.append("name=");
        builder.append(name);
        builder.append(", ");
        builder.append("ip=");
        builder.append(ip);
        builder.append(", ");
        builder.append("port=");
        builder.append(port);
        builder.append(", ");
        builder.append("connectionType=");
        builder.append(connectionType);
        builder.append(")");
        return builder.toString();
    }
}
