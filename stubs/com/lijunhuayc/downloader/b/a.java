package com.lijunhuayc.downloader.b;

/**
 * Stand-in for the downloader's listener (decompiled name kept; see g). All calls come on the main
 * thread.
 */
public interface a {

    /** Stopped; the parts are deleted. */
    void a();

    /** Paused; the parts are kept for a later resume. */
    void c();

    /** Failed. */
    void b();

    /** Progress: bytes downloaded, percent done, speed in KB/s. */
    void a(int downloadedBytes, float percent, float speed);

    /** Completed, with the saved file's path. */
    void a(String savedPath);

    /** The file's total size in bytes. */
    void a(int totalSize);
}
