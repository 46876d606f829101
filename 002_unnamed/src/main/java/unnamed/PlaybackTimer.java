/*
 * Counts whole seconds on a polling thread for a MemoryGame, keeping two counters, elapsed and
 * offset, which each add the seconds since a shared tick mark to their own base. The thread sleeps
 * 400 ms at a time until the game reports state 1. It then restores both bases from savedElapsed
 * and savedOffset and checks the game every 400 ms. Reaching the limit in multiplayer abandons the
 * game, state 5 saves both counters and pauses, and reaching timeLimit outside multiplayer sets
 * the score, finishes the game and ends the thread.
 */
package unnamed;

/**
 * 播放计时线程
 * 以秒为单位统计已流逝时间和时间偏移
 */
public final class PlaybackTimer extends Thread
{

    private MemoryGame game;          // 游戏逻辑控制器
    private boolean running;            // 计时器是否运行
    boolean paused;                     // 是否暂停
    private long elapsedBase;           // 已流逝的时间基数 (秒)
    private long offsetBase;            // 偏移时间基数 (秒)
    long savedElapsed;                  // 保存的已流逝时间
    long savedOffset;                   // 保存的时间偏移
    long lastElapsed;                   // 上一次的已流逝时间
    long lastOffset;                    // 上一次的时间偏移
    private long tickStart;             // 刻度的起始时间 (秒)

    /**
     * 初始化计时器状态
     */
    public PlaybackTimer(MemoryGame mgame)
    {
        game = mgame;
        running = true;
        // Starts paused, so nothing is counted until run sees state 1.
        paused = true;
        lastElapsed = 0L;
        markTickStart();
        offsetBase = 0L;
        savedOffset = 0L;
    }

    /**
     * 运行计时器
     * A. 运行循环: 主循环持续检查running标志
     * B. 状态为1时: 恢复保存的已流逝时间和偏移时间并开始计时
     * C. 计时循环:
     *    - 如果已加载且已流逝时间达到上限: 调用abandon并暂停
     *    - 状态不为5时: 如果未加载且偏移等于timeLimit, 结束游戏并停止计时器
     *    - 状态为5时: 保存时间并暂停
     * D. 每400ms更新一次记录
     */
    public final void run()
    {
        while (running)
        {
            if (game.getState() == 1)
            {
                elapsedBase = savedElapsed;  // 恢复已流逝时间
                offsetBase = savedOffset;  // 恢复时间偏移
                markTickStart();  // 标记当前刻度启动时间
                lastElapsed = getElapsed();  // 上一次的已流逝时间
                lastOffset = getOffset();  // 上一次的时间偏移
                paused = false;  // 开始计时
            }
            while (!paused)
            {
                //检查播放时间是否达到上限 (如果已加载)
                if (game.editor.multiplayer && getElapsed() == game.getLimit())
                {
                    // 播放时间达到上限,停止游戏
                    game.abandon();
                    paused = true;
                    savedElapsed = 0L;
                    // The offset is kept but elapsed restarts from 0 on the next resume.
                    savedOffset = getOffset();
                    lastElapsed = 0L;
                    break;
                }

                // 状态为5时保存时间并暂停
                if (game.getState() == 5)
                {
                    if (game.editor.multiplayer)
                        savedElapsed = getElapsed();  // 记住当前已流逝时间

                    savedOffset = getOffset();  // 记住当前时间偏移
                    paused = true;
                    lastOffset = getOffset();  // 更新上一次的偏移
                    lastElapsed = getElapsed();
                    break;
                }

                //检查可玩项目是否用尽
                if (getOffset() == game.timeLimit && !game.editor.multiplayer)
                {
                    lastOffset = getOffset();
                    game.score = (int)lastOffset;
                    game.finishGame();
                    //stop this timer
                    stopTimer();
                }

                // After stopTimer this bookkeeping and one sleep still run; the paused flag then
                // ends the inner loop and running ends the outer one.
                lastOffset = getOffset();  // 记录当前偏移
                lastElapsed = getElapsed();
                try
                {
                    Thread.sleep(400L);
                }
                catch (InterruptedException e) { }
            }
            try
            {
                Thread.sleep(400L);
            }
            catch (InterruptedException e) { }
        }
    }

    /**
     * 获取已流逝的时间 (秒)
     */
    public final long getElapsed()
    {
        // Example: with elapsedBase 5 and a tick mark set 3 seconds ago, this returns 8.
        return elapsedBase + secondsSinceTick();
    }

    /**
     * 获取时间偏移 (秒)
     */
    public final long getOffset()
    {
        return offsetBase + secondsSinceTick();
    }

    /**
     * 添加时间偏移
     * @param i 要添加的秒数
     */
    public final void addOffset(int i)
    {
        // Changes only the saved value, which takes effect when run next sets offsetBase from
        // savedOffset at state 1.
        savedOffset += i;
    }

    /**
     * 标记某个刻度的起始时间
     * 用于计算该刻度开始到现在的时间差
     */
    private void markTickStart()
    {
        // Milliseconds are cut down to whole seconds, so a mark set at 100.9 s and a reading taken
        // at 101.1 s already count as 1 second.
        tickStart = System.currentTimeMillis() / 1000L;
    }

    /**
     * 计算该刻度开始到现在的时间差
     * @return 时间差 (秒)
     */
    private long secondsSinceTick()
    {
        return System.currentTimeMillis() / 1000L - tickStart;
    }

    /**
     * 停止计时器
     * 设置为暂停和停止运行
     */
    public final void stopTimer()
    {
        paused = true;
        running = false;
    }
}
