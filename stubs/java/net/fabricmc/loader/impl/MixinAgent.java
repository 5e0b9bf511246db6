/** Stand-in for the Fabric loader's Mixin launch: a Java agent weaving the mods' mixins into host classes. */
package net.fabricmc.loader.impl;

import com.google.gson.JsonObject;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation)
            throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (JsonObject mod : ModJsons.read(ClassLoader.getSystemClassLoader())) {
            for (String config : ModJsons.mixinConfigs(mod)) {
                Mixins.addConfiguration(config);
            }
        }
        // MixinEnvironment.gotoPhase is package-private; a real launcher calls it from inside Mixin.
        Method gotoPhase =
                MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = AgentMixinService.transformer;
        if (transformer == null) throw new IllegalStateException("Mixin offered no transformer factory");
        instrumentation.addTransformer(new Weaver(transformer));
    }

    /** Passes the host classes through Mixin; every other class is left alone. */
    private static final class Weaver implements ClassFileTransformer {
        private final IMixinTransformer transformer;

        Weaver(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (className == null) return null;
            // Only classes in these two packages are woven, whereas Fabric passes every class its
            // loader loads through Mixin, so here a mixin that targets any other class never
            // applies.
            if (!className.startsWith("net/minecraft/") && !className.startsWith("com/mojang/")) return null;
            String name = className.replace('/', '.');
            try {
                byte[] woven = transformer.transformClassBytes(name, name, bytes);
                return woven == bytes ? null : woven;
            } catch (Throwable t) {
                // The JVM drops exceptions thrown here and loads the class unwoven, so say so loudly.
                System.err.println("[MixinAgent] ERROR: weaving mixins into " + name + " failed;"
                        + " the class loads WITHOUT its mixins: " + t);
                t.printStackTrace();
                return null;
            }
        }
    }
}
