package com.lijunhuayc.downloader.b;

/**
 * Stand-in for the downloader's history listener (decompiled name kept; see g): before a resumed
 * download goes on, told the bytes already downloaded and the total size.
 */
public interface e {

    void a(int downloadedBytes, int totalSize);
}
