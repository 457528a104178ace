package cn.com.pelrara.library.face;

/**
 * Selects which face flow runs; NONE means none is active.
 */
public enum FaceMode
{
    // 无模式
    NONE,
    // 注册
    REGISTER,
    // 登录
    LOGIN,
    // 活体检测
    LIVE_DETECT;
}
