/*
 * Generates a jsp.chk file next to every kernel_chk.s file in the project by keeping only the
 * lines that end in '@' and stripping those markers, spaces, tabs and parentheses. A full build
 * walks every resource from the project down, while any other build kind walks the resource delta
 * and follows only added or changed children. Both walkers share generateChk from Visitor, which
 * reads the kernel file, writes or overwrites the check file and asks the platform for another
 * build pass. No filtering is applied, so every folder holding a kernel_chk.s gets its own output.
 */
package jp.valsara.toppers.utils.gencheck;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * このクラスはTOPPERSのカーネルファイル(kernel_chk.s)からチェックファイル(jsp.chk)を
 * 作成します。フィルタなどを設けていませんので、ファイル名が同一の物がある場合、
 * 複数のファイルに対して出力を行うこともあります。
 *
 */
public class GenCheckBuilder extends IncrementalProjectBuilder {

    public static final String builderId = "jp.valsara.toppers.utils.gencheck.builder";

    /**
     * Eclipseのリソースの変更をトリガとして呼び出されます
     */
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
            throws CoreException {

        IProject project = getProject();
        // Any kind other than FULL_BUILD, including incremental and auto builds, takes the delta
        // path, unless no delta is available (no saved state): then every resource is walked.
        if (kind == FULL_BUILD || getDelta(project) == null) {
            // フルビルド時の処理
            project.accept(new ResourceVisitor());
        } else {
            // インクリメンタルな時の処理
            IResourceDelta delta = getDelta(project);
            delta.accept(new ResourceDeltaVisitor());
        }

        // Returning null asks for no deltas of other projects on the next build.
        return null;
    }

    public class Visitor {
        /**
         * このプロジェクト中に存在する、kernel_chk.sと言うファイル名を持っているファイルを
         * 発見した場合にチェックファイルを作成し、trueを返します。
         */
        public boolean generateChk(IResource resource) throws CoreException {
            IProject project = getProject();
            IPath rpath = resource.getProjectRelativePath();
            String name = rpath.lastSegment();
            // The project itself has an empty relative path, so its last segment is null and the
            // null check skips it.
            if (name != null && name.equals("kernel_chk.s")) {
                IFile srcfile = project.getFile(rpath);
                if (srcfile.exists()) {
                    // The output lands in the source's own folder, e.g. src/kernel_chk.s yields
                    // src/jsp.chk.
                    IFile file = project.getFile(rpath.removeLastSegments(1)
                            .append("jsp.chk"));
                    createChkFile(file, srcfile);
                    // Writing jsp.chk changes the workspace, so another build pass is requested.
                    needRebuild();
                    return true;
                }
            }
            return false;
        }

        /**
         * 実際にチェックファイルを作成する処理
         */
        private void createChkFile(IFile destFile, IFile file)
                throws CoreException {
            String result;
            // ファイル中のすべての文字を文字列に変換する
            try (InputStream stream = file.getContents()) { // ファイルストリームを取得
                byte[] buf = stream.readAllBytes();
                // ISO-8859-1 maps each byte to exactly one char and back, so the bytes pass
                // through the String unchanged.
                result = new String(buf, "iso-8859-1");
            } catch (IOException e) {
                IStatus status = new Status(IStatus.ERROR, Messages.getString("GenCheckBuilder.0"), 0, Messages.getString("GenCheckBuilder.1"), e); //$NON-NLS-1$ //$NON-NLS-2$
                throw new CoreException(status);
            }
            // '@'で終わらない行を削除する
            result = result.replaceAll(".*[^@\r\n](\r\n|\r|\n)", "");
            // '@'、空白、タブ、括弧を削除する
            result = result.replaceAll("[@ \t\\(\\)]", "");
            // 文字列をバイトストリームに変換
            ByteArrayInputStream instream;
            // By now a line such as "  @(FOO)@" has become "FOO", while a line like "mov r0, r1"
            // that does not end in '@' is dropped entirely.
            try {
                instream = new ByteArrayInputStream(result.getBytes("iso-8859-1")); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                IStatus status = new Status(IStatus.ERROR, Messages.getString("GenCheckBuilder.4"), 0, Messages.getString("GenCheckBuilder.5"), e); //$NON-NLS-1$ //$NON-NLS-2$
                throw new CoreException(status);
            }
            // ファイルを作成(または更新)する
            if (destFile.exists()) {
                // With force set to true, the write goes ahead even when the resource is out of
                // sync with the file system, and no local history copy of the old contents is
                // kept.
                destFile.setContents(instream, true, false, null);
            } else {
                destFile.create(instream, true, null);
            }
        }

    }

    public class ResourceVisitor extends Visitor implements IResourceVisitor {

        /**
         * フルビルド実行時に対応する
         */
        public boolean visit(IResource resource) throws CoreException {
            if (resource instanceof IFile) {
                return generateChk(resource);
            } else if (resource instanceof IContainer) {
                IResource members[] = ((IContainer) resource).members();
                for (int i = 0; i < members.length; i++) {
                    members[i].accept(new ResourceVisitor());
                }
                // Returning false stops the platform from descending on its own, because each
                // child has already been visited here by a fresh visitor, which makes the walk
                // recursive.
                return false;
            }
            return false;
        }
    }

    public class ResourceDeltaVisitor extends Visitor implements
            IResourceDeltaVisitor {

        /**
         * プロジェクトの変更時に対応する。
         */
        public boolean visit(IResourceDelta delta) throws CoreException {
            IResource resource = delta.getResource();
            if (resource instanceof IFile) {
                return generateChk(resource);
            } else if (resource instanceof IContainer) {
                // Only added or changed children are followed, so removed resources never reach
                // generateChk.
                IResourceDelta[] deltas = delta.getAffectedChildren(IResourceDelta.ADDED
                        | IResourceDelta.CHANGED);
                for (int i = 0; i < deltas.length; i++) {
                    deltas[i].accept(new ResourceDeltaVisitor());
                }
                return false;
            }
            return false;
        }
    }
}
