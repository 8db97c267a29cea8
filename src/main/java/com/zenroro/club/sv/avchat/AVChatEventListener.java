package com.zenroro.club.sv.avchat;

/**
 * 通话界面（语音 AudioCallController、视频 VideoCallView）向通话控制器发出的操作和查询，
 * 由 AVChatSessionController 实现。
 */
public interface AVChatEventListener {
    // 挂断（已接通为结束通话，未接通为取消）
    void onHangUp();

    // 拒接来电；语音转视频邀请时回到语音
    void onCancelCall();

    // 接听：先做余额检查，通过后接听
    void onRechargeCheck();

    // 开关本地摄像头
    void toggleVideoMute();

    // 切换前后摄像头
    void switchCamera();

    // 用对方头像刷新通话背景
    void updateAvatar(String avatar);

    // 通话来源（fromType），见 CallLauncher.getMode
    int getChatSource();

    // 0 表示去电已在等待对方应答，其余为 1
    int getCallStatus();

    String getRtId();

    // 没有发起过去电（来电一方）
    boolean isIdle();
}
