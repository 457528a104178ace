package cn.com.pelrara.publicinspect.face.base.progress;

/**
 * Contract for work whose progress can be polled and that can be stopped.
 */
public interface Progressable {
    int getProgress();
    void cancel();
}
