import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox for ./xucker and the workbench tests (run as a single-file Java program, with the
 * framework jar on the class path; arguments as for EclipseStarter). Unlike EclipseStarter.main,
 * which keeps the framework running, it shuts the framework down when the application returns and
 * ends the JVM with the application's exit code (1 when the application could not run).
 */
public class EclipseMain {
    public static void main(String[] args) throws Exception {
        Object code = EclipseStarter.run(args, null);
        System.exit(code instanceof Integer ? (Integer) code : 1);
    }
}
