package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * 音频播放池控制器，管理多个 MIDP {@link Player} 实例的音频资源，支持音频的加载、播放、停止、循环和音量调节。
 * 实现 {@link PlayerListener}，在收到缓冲开始事件时停止并关闭对应的播放器。
 */
public abstract class AudioPlayerPool extends BaseController implements PlayerListener {
    /**
     * 播放器实例数组，索引对应各音轨
     */
    public Player[] players;

    /**
     * 播放器池中的音轨总数
     */
    public int playerCount;

    /**
     * 音频数据缓存，按音轨索引存储原始字节数据，用于播放器重新创建
     */
    public byte[][] audioData;

    /**
     * 各音轨的 MIME 类型字符串，与播放器实例对应
     */
    public String[] mimeTypes;

    /**
     * 各音轨的音量级别（0-100）
     */
    public int[] volumes;

    /**
     * 各音轨的循环次数（设置时 0 会被当作 1）
     */
    public int[] loopCounts;

    /**
     * 同步锁，用于保证多线程访问播放器的原子性
     */
    public Object lock = null;

    /**
     * 检查指定索引的播放器是否可用（已创建且未关闭）。
     *
     * @param idx 要检查的播放器索引
     * @return 如果播放器已创建且状态不为 {@link Player#CLOSED} 则返回 true
     */
    public final boolean isPrepared(int idx) {
        // idx is not range-checked here, so callers must check it first. players may be null only
        // before the pool is set up.
        return players != null && players[idx] != null && players[idx].getState() != Player.CLOSED;
    }

    /**
     * 从输入流加载音频数据并初始化指定索引的播放器实例。
     * 首次加载时会缓存原始字节数据，后续重新加载时直接从传入的流创建播放器。
     * 播放器处于未实现状态时会预载并配置音量和循环次数。
     *
     * @param in 包含音频数据的输入流
     * @param mimeType 音频的 MIME 类型字符串
     * @param idx 目标播放器索引
     * @return 如果创建播放器失败返回 false，否则返回 true
     */
    private boolean loadPlayer(InputStream in, String mimeType, int idx) {
        // An out-of-range index reports success without creating a player.
        if (!isValidIndex(idx)) {
            return true;
        }

        if (!isPrepared(idx)) {
            try {
                // The first load caches the bytes and MIME type so startPlayer can rebuild a
                // closed player later. The new player reads a copy of the cache, because readAll
                // has already used up the stream.
                if (audioData[idx] == null) {
                    audioData[idx] = ResourceLoader.readAll(in);
                    mimeTypes[idx] = mimeType;
                    players[idx] = Manager.createPlayer(new ByteArrayInputStream(audioData[idx]), mimeType);
                } else {
                    // 已有缓存数据，直接用流创建播放器（流可关闭，但缓存字节仍在）
                    players[idx] = Manager.createPlayer(in, mimeType);
                }
            } catch (Exception e) {
                // The slot is cleared so isPrepared stays false, and the method returns before the
                // state check below dereferences the slot.
                players[idx] = null;
                return false;
            }
        }

        // Only a newly created player is prefetched and given the stored volume and loop count.
        // Prefetch comes first because MMAPI getControl throws while a player is UNREALIZED.
        if (players[idx].getState() == Player.UNREALIZED) {
            applyTransitions(players[idx], 1);
            controlPlayer(2, idx, volumes[idx]);
            controlPlayer(8, idx, loopCounts[idx]);
        }

        // The stream is closed on every path past the index check, including reuse of an existing
        // player.
        try {
            in.close();
        } catch (Exception ignored) {}

        return true;
    }

    /**
     * 从字节数组加载音频数据并初始化指定索引的播放器。
     * 此方法会将字节数组包装为 ByteArrayInputStream 后调用 loadPlayer。
     *
     * @param audioData 包含音频数据的字节数组
     * @param mimeType 音频的 MIME 类型字符串
     * @param idx 目标播放器索引
     * @return 如果加载成功返回 true，否则返回 false
     */
    private boolean loadPlayerFromBytes(byte[] audioData, String mimeType, int idx) {
        ByteArrayInputStream bais = new ByteArrayInputStream(audioData);
        return loadPlayer(bais, mimeType, idx);
    }

    /**
     * 从资源文件路径加载音频数据并初始化指定索引的播放器。
     * 会先读取完整的资源字节，再委托给 loadPlayerFromBytes 方法创建播放器。
     *
     * @param path 音频资源文件路径
     * @param mimeType 音频的 MIME 类型字符串
     * @param idx 目标播放器索引
     * @return 如果加载成功返回 true，否则返回 false
     */
    public final boolean loadPlayerFromResource(String path, String mimeType, int idx) {
        try {
            byte[] data = ResourceLoader.readResourceBytes(path);
            return loadPlayerFromBytes(data, mimeType, idx);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 对播放器执行指定的状态转换序列。
     * 支持的状态转换标志包括：
     * - 1: 预载播放器 (prefetch)
     * - 2: 实现播放器 (realize)
     * - 4: 释放播放器 (deallocate)
     * - 8: 关闭播放器 (close)
     * - 16: 停止播放 (stop)
     * 状态转换可以组合使用，例如 3 表示先预载再实现。
     *
     * @param player 目标播放器实例
     * @param transition 状态转换标志组合
     */
    private static void applyTransitions(Player player, int transition) {
        try {
            // Steps always run in this order, whatever the bit order: prefetch, realize, stop,
            // deallocate, close. For example, 20 (0x14) stops and then deallocates. The first
            // exception silently skips the remaining steps.
            if ((transition & 1) > 0) {
                player.prefetch();
            }
            if ((transition & 2) > 0) {
                player.realize();
            }
            if ((transition & 0x10) > 0) {
                player.stop();
            }
            if ((transition & 4) > 0) {
                player.deallocate();
            }
            if ((transition & 8) > 0) {
                player.close();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * 在同步锁上执行一次空的同步块。
     * 如果锁未初始化则忽略此操作。
     */
    public final void acquireLock() {
        // This enters and leaves the monitor at once. It waits for any thread holding lock, but
        // nothing stays locked after return.
        if (lock != null) {
            synchronized (lock) {
            }
        }
    }

    /**
     * 在同步锁上执行一次空的同步块。
     * 如果锁未初始化则忽略此操作。
     */
    public final void releaseLock() {
        if (lock != null) {
            synchronized (lock) {
            }
        }
    }

    /**
     * 启动指定索引音轨的播放。
     * 如果目标播放器不可用，会先从缓存重新加载；已在播放时不做任何事。
     * 仅当声音开启时才执行播放操作。
     *
     * @param idx 要播放的音轨索引
     * @param flags 未使用
     */
    public void startPlayer(int idx, int flags) {
        if (!isSoundEnabled()) {
            return;
        }

        // lock must be non-null here; synchronizing on null throws NullPointerException.
        synchronized (lock) {
            if (isValidIndex(idx)) {
                // 检查播放器是否需要重新加载
                if (!isPrepared(idx)) {
                    // The player is rebuilt from the cached bytes. If none were cached or that
                    // fails the slot is null and start is skipped below.
                    if (audioData[idx] != null) {
                        loadPlayerFromBytes(audioData[idx], mimeTypes[idx], idx);
                    }
                } else if (players[idx].getState() == Player.STARTED) {
                    // A player that is already playing is not restarted and keeps its position.
                    return;
                }

                if (players[idx] != null) {
                    try {
                        players[idx].start();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * 检查给定索引是否在播放器池的有效范围内。
     *
     * @param idx 要检查的索引值
     * @return 如果索引在 [0, playerCount) 范围内则返回 true
     */
    private boolean isValidIndex(int idx) {
        return idx >= 0 && idx < playerCount;
    }

    /**
     * 停止指定索引音轨的播放并释放其资源。
     * 释放流程：先停止播放（如果正在播放），然后释放资源（deallocate）。
     * 此方法不会关闭播放器，因此播放器对象仍存在但处于未分配状态，可重新加载。
     *
     * @param idx 要释放的音轨索引
     */
    public final void releasePlayer(int idx) {
        if (!isValidIndex(idx) || lock == null) {
            return;
        }
        synchronized (lock) {

            if (players[idx] != null) {
                // Stop is applied only while STARTED. Deallocate then drops the player back to
                // REALIZED without clearing the slot, so startPlayer can reuse it.
                if (players[idx].getState() == Player.STARTED) {
                    applyTransitions(players[idx], 16);
                }

                applyTransitions(players[idx], 4);
            }
        }
    }

    /**
     * 停止并释放池中所有音轨的播放资源。
     * 遍历所有音轨，调用 releasePlayer 方法进行清理。
     */
    public final void releaseAll() {
        if (players != null) {
            for (int i = 0; i < playerCount; i++) {
                releasePlayer(i);
            }
        }
    }

    /**
     * 对指定音轨的播放器执行控制操作。
     * 支持的控制类型：
     * - 101: 查询播放状态，返回 1（正在播放）或 0（未播放）
     * - 1: 获取音量值
     * - 2: 设置音量值
     * - 7: 获取循环次数
     * - 8: 设置循环次数
     *
     * @param controlType 控制类型代码
     * @param idx 目标音轨索引
     * @param value 控制参数值（音量或循环次数）
     * @return 控制操作的结果，索引无效或类型未知时返回 -1
     */
    public final long controlPlayer(int controlType, int idx, long value) {
        // -1 means an invalid index or an unknown code. Setters return 1.
        long result = -1L;

        if (!isValidIndex(idx)) {
            return result;
        }

        switch (controlType) {

            case 101:
                result = 0;
                // An unprepared player also reports 0.
                if (isPrepared(idx) && players[idx].getState() == Player.STARTED) {
                    result = 1;
                }
                break;
            default:
                break;

            case 1:
                if (isPrepared(idx)) {
                    VolumeControl vc = (VolumeControl) ((Controllable) players[idx]).getControl(
                            "VolumeControl");

                    result = vc.getLevel();
                } else {
                    // Without a player the stored value is returned. It is the raw value last set,
                    // which VolumeControl would have clamped to 0..100; setting 150 stores 150.
                    result = volumes[idx];
                }
                break;

            case 2:
                if (isPrepared(idx)) {
                    VolumeControl vc = (VolumeControl) ((Controllable) players[idx]).getControl(
                            "VolumeControl");

                    vc.setLevel((int) value);

                }
                // The value is stored even with no player, so the next load applies it.
                volumes[idx] = (int) value;
                result = 1L;
                break;

            case 7:
                result = loopCounts[idx];
                break;

            case 8:
                // MMAPI rejects a loop count of 0, so 0 becomes 1, meaning play once. -1 means
                // loop indefinitely.
                if (value == 0L) {
                    value = 1L;
                }

                if (isPrepared(idx)) {
                    players[idx].setLoopCount((int) value);
                }

                loopCounts[idx] = (int) value;
                result = 1L;

                break;

        }
        return result;

    }

    /**
     * MIDP PlayerListener 回调方法，当播放器事件发生时被调用。
     * 只处理 bufferingStarted 事件：停止、释放并关闭对应的播放器实例。
     *
     * @param source 触发事件的播放器实例
     * @param event 事件类型字符串
     * @param eventData 事件相关数据（未使用）
     */
    public void playerUpdate(Player source, String event, Object eventData) {
        // This is an identity comparison, so only the interned "bufferingStarted" instance
        // matches.
        if (event == "bufferingStarted") {
            int idx = -1;

            // 查找事件源播放器对应的索引
            for (int i = 0; i < playerCount; i++) {
                if (players[i] != null && players[i].equals(source)) {
                    idx = i;
                    break;
                }
            }

            // 跳过索引 0 和 1 的音轨
            switch (idx) {

                case 0:
                case 1:
                    return;
            }

            synchronized (lock) {
                if (isValidIndex(idx) && isPrepared(idx)) {
                    if (players[idx].getState() == Player.STARTED) {
                        try {
                            players[idx].stop();
                        } catch (MediaException ex) {
                        }
                    }

                    players[idx].deallocate();
                    players[idx].close();
                }

                // The slot is always cleared, so the next startPlayer recreates the player from
                // the cache.
                if (isValidIndex(idx) && players[idx] != null) {
                    players[idx] = null;
                }
            }
        }
    }

    /**
     * 由子类实现的开关回调方法。
     *
     * @param enabled 开关值
     * @param isMusic 音乐（true）或音效（false）
     */
    public abstract void setSoundFlag(boolean enabled, boolean isMusic);

    /**
     * 设置控制器的活动状态（转发到 BaseController 的实现）。
     *
     * @param active 是否激活控制器
     */
    public final void setActive(boolean active) {
        super.setActive(active);
    }

}
