/*
 * Stand-in for the Android Gradle plugin's lint client: it runs the real lint on a folder that
 * holds a build.gradle and hands lint that folder as a Gradle project (see GradleFileProject).
 */
package lint.host;

import com.android.tools.lint.LintCliClient;
import com.android.tools.lint.LintCliFlags;
import com.android.tools.lint.TextReporter;
import com.android.tools.lint.client.api.IssueRegistry;
import com.android.tools.lint.client.api.LintRequest;
import com.android.tools.lint.detector.api.Issue;
import com.android.tools.lint.detector.api.Project;
import com.android.tools.lint.detector.api.Scope;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.List;

public class GradleFileClient extends LintCliClient {

    /** Lint's text report of each run goes to the given writer. */
    public GradleFileClient(Writer report) {
        super(new LintCliFlags(), "lint-host");
        getFlags().getReporters().add(new TextReporter(this, getFlags(), report, false));
    }

    /** Runs lint on one folder; the rules come from the registry and from ANDROID_LINT_JARS. */
    public int run(IssueRegistry registry, File projectDir) throws IOException {
        return run(registry, Collections.singletonList(projectDir));
    }

    @Override
    protected LintRequest createLintRequest(List<File> files) {
        // A folder with only a build.gradle has no classes to check: lint is asked for the
        // build file alone.
        return super.createLintRequest(files).setScope(Scope.GRADLE_SCOPE);
    }

    @Override
    protected Project createProject(File dir, File referenceDir) {
        return new GradleFileProject(this, dir, referenceDir);
    }

    // Lint's own loader fails on JDK 9 and later when it loads a rule jar.
    @Override
    public ClassLoader createUrlClassLoader(URL[] urls, ClassLoader parent) {
        return new URLClassLoader(urls, parent);
    }

    /** lint-host FOLDER: prints lint's text report for the build.gradle in FOLDER. */
    public static void main(String[] args) throws IOException {
        PrintWriter out = new PrintWriter(System.out, true);
        IssueRegistry noBuiltInIssues = new IssueRegistry() {
            @Override
            public List<Issue> getIssues() {
                return Collections.emptyList();
            }
        };
        int exitCode = new GradleFileClient(out).run(noBuiltInIssues, new File(args[0]));
        out.flush();
        System.exit(exitCode);
    }
}
