// Stand-in for the low-code platform's metadata API: only what the plug-ins call.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
