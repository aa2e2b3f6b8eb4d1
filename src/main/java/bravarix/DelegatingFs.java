/*
 * Wraps another JGit FS and forwards execute-bit, case-sensitivity, shell and lock-retry queries
 * to it. It answers git-executable discovery and atomic file creation itself.
 */
package bravarix;

import java.io.File;

class DelegatingFs extends org.eclipse.jgit.util.FS {
    private final org.eclipse.jgit.util.FS delegate;

    public DelegatingFs(org.eclipse.jgit.util.FS delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns itself rather than a copy, so every caller shares this wrapper and its delegate.
     */
    @Override
    public org.eclipse.jgit.util.FS newInstance() {
        return this;
    }

    @Override
    public boolean supportsExecute() {
        return delegate.supportsExecute();
    }

    @Override
    public boolean isCaseSensitive() {
        return delegate.isCaseSensitive();
    }

    @Override
    public boolean canExecute(File f) {
        return delegate.canExecute(f);
    }

    @Override
    public boolean setExecute(File f, boolean canExec) {
        return delegate.setExecute(f, canExec);
    }

    @Override
    public ProcessBuilder runInShell(String cmd, String[] args) {
        return delegate.runInShell(cmd, args);
    }

    @Override
    public boolean retryFailedLockFileCommit() {
        return delegate.retryFailedLockFileCommit();
    }

    /**
     * Returning null means this wrapper reports no git executable, whatever the delegate would
     * find.
     */
    @Override
    protected File discoverGitExe() {
        return null;
    }

    @Override
    public boolean supportsAtomicCreateNewFile() {
        return true;
    }
}
