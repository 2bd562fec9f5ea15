// Stand-in for the Fabric Kit base type (no Fabric service here).
package io.fabric.sdk.android;

public abstract class Kit {
}
