// Stand-in for Fabric Loader's mixin service: class bytes come from the system class loader.
package standin.agent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/** Found by sponge-mixin through META-INF/services; valid in any plain JVM. */
public final class StandinMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private static IMixinTransformerFactory factory;
    private final IContainerHandle container = new ContainerHandleVirtual("standin");

    static IMixinTransformerFactory transformerFactory() {
        if (factory == null) {
            throw new IllegalStateException("sponge-mixin offered no transformer factory");
        }
        return factory;
    }

    static byte[] readBytes(String name) throws ClassNotFoundException, IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        }
    }

    @Override public String getName() { return "standin"; }
    @Override public boolean isValid() { return true; }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory) {
            factory = (IMixinTransformerFactory) internal;
        }
        super.offer(internal);
    }

    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(StandinPlatformAgent.class.getName()); }
    @Override public IContainerHandle getPrimaryContainer() { return container; }
    @Override public InputStream getResourceAsStream(String name) { return ClassLoader.getSystemResourceAsStream(name); }
    /**
     * Mixin's logs go straight to stderr rather than through Fabric Loader's logger, and DEBUG and
     * TRACE lines appear only when standin.mixin.debug is true.
     */
    @Override protected ILogger createLogger(String name) { return new StderrLogger(name); }

    // IClassProvider
    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException {
        return Class.forName(name, init, ClassLoader.getSystemClassLoader());
    }
    @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException {
        return findClass(name, init);
    }

    // IClassBytecodeProvider
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
        ClassNode node = new ClassNode();
        // The runTransformers argument is ignored here: the bytes always come untransformed from
        // the system class loader, whereas Fabric's Knot service can return them with transformers
        // applied.
        new ClassReader(readBytes(name)).accept(node, flags);
        return node;
    }

    /** Mixin's logs on stderr (stdout belongs to the program and to Surefire's fork channel). */
    static final class StderrLogger extends LoggerAdapterAbstract {
        private static final boolean DEBUG = Boolean.getBoolean("standin.mixin.debug");

        StderrLogger(String name) { super(name); }

        @Override public String getType() { return "stderr"; }

        @Override public void catching(Level level, Throwable t) { log(level, "Catching", t); }

        @Override public void log(Level level, String message, Object... params) {
            if (shown(level)) {
                FormattedMessage m = new FormattedMessage(message, params);
                print(level, m.getMessage(), m.hasThrowable() ? m.getThrowable() : null);
            }
        }

        @Override public void log(Level level, String message, Throwable t) {
            if (shown(level)) {
                print(level, message, t);
            }
        }

        @Override public <T extends Throwable> T throwing(T t) {
            log(Level.WARN, "Throwing", t);
            return t;
        }

        private static boolean shown(Level level) {
            return DEBUG || (level != Level.DEBUG && level != Level.TRACE);
        }

        private void print(Level level, String message, Throwable t) {
            System.err.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) {
                t.printStackTrace();
            }
        }
    }
}
