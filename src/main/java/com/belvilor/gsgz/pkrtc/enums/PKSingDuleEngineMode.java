package com.belvilor.gsgz.pkrtc.enums;

/**RTC的模式
 */
public enum PKSingDuleEngineMode {
    /**
     * Only the first six constants are handled by PKRtcEngineHelp.modeFromSingDuleMode; every
     * other constant maps to PKRtcEngineModeSingNone there.
     */
    PKSingDuleEngineModeSing,// 清唱
    PKSingDuleEngineModeListen,// 听同学唱
    PKSingDuleEngineModeListenRobot,// 听机器人唱
    PKSingDuleEngineModeSingToRobot,// 和机器人唱
    PKSingDuleEngineModeTalk,// 聊天室
    PKSingDuleEngineModeLeave,// 离开教室
    PKAliExtentionActionSendAudio, //发送麦克风音效
    PKAliExtentionActionSendPosition,
    PKPlayerModeConfig,//伴奏配置
    PKPlayerModePlay,//播放
    PKPlayerModeStop,//停止
    PKPlayerModePause,//暂停
    PKPlayerModeResume,//继续
    PKPlayerModeVoiceVolume,//设置人声音量
    PKPlayerModeBgVolume,//设置伴奏音量
    PKPlayerSendPositon,//已发送播放状态
    PKPlayerSendPositonToOther,//只通知外界的位移状态
    PKPlayerSendFeq,//发送音频采样
    PKPlayerSwitchBg,
    PKPlayerSwitchSolo,//原唱伴唱切换
    PKEngineEarback,//耳返
    PKEngineMirc,//麦克风
    PKEnginePlayout,//输出声音设备
    PKEffectPlayerState,//发送音效播放机状态
    PKEffectPlayerPlay,//播放音效
    PKEffectPlayerPause,//暂停效果
    PKAccompany//发送修改伴奏的方法
}
