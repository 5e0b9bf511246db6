package architectury_inject_ambiengineminecraft263_common_060bf71f91574d3cbf7cb7f4c1261a6c_ff17e95d0987ce9d6c095d646abc5bf71bf9c0f0045211c0ba5965fc33157472ambienginecommon100devjar;

/**
 * Fabric fallback for Architectury's common platform method.
 */
public final class PlatformMethods {
    /**
     * Always reports the Fabric target; nothing here inspects the running loader.
     */
    public static String getCurrentTarget() {
        return "fabric";
    }
}
