package cn.com.pelrara.publicinspect.face.base.progress;

/**
 * What a face screen supplies: the layout it shows and a way to start detection again.
 */
public interface Progressable {
    int getLayoutId();
    void restart();
}
