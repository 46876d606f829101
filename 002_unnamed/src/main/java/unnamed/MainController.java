/*
 * Shows the session's track titles in a MenuScreen2 list, pairs that list with a MediaSlider that
 * reports back through this listener, and moves AppController2 between numbered states. refresh
 * and onStateChanged share the transitioning flag under a lock: the first onStateChanged after a
 * refresh picks state 405 or 531, and later calls can only move to state 16. goBack releases the
 * slider and falls back to the menu unless one of those moves has already happened. The three
 * static methods split text into lines for a font; wrapText and wrapTwoParts take a pixel width,
 * while wrapByWidth uses a fixed 170 pixels and treats newlines differently.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

// 游戏歌曲库控制器 - 管理音乐存储和歌曲选择
public final class MainController implements SliderListener
{

    /**
     * Source of trackList, which refresh reads again on every call.
     */
    public Screen session;
    public MenuScreen2 mainScreen;
    public MusicLibrary library;  // 音乐库存储
    public MediaSlider slider;  // 歌曲选择滑块
    /**
     * Static, so it is shared by every instance; it records the state that was current when
     * onStateChanged first ran with flag false, just before the move to 531.
     */
    public static short savedState;  // 保存的状态
    private Boolean lock;  // 锁对象
    /**
     * Set by the first onStateChanged after a refresh and cleared only by refresh; it decides
     * which branch later calls take.
     */
    private boolean transitioning;  // 状态转换中标志

    /**
     * 构造函数
     * @param owner Screen引用
     */
    public MainController(Screen owner)
    {
        // A distinct Boolean object serves as the private monitor for onStateChanged; new Boolean
        // gives a separate instance, unlike the shared Boolean.FALSE.
        lock = new Boolean(false);
        transitioning = false;
        session = owner;
        // The screen must exist before setModel below, which reads mainScreen.menu.
        mainScreen = new MenuScreen2(this);
        slider = new MediaSlider(this);
        slider.setUnknownDuration();
        slider.setModel(mainScreen.menu);
    }

    /**
     * 刷新歌曲列表
     * 从设置中获取歌曲标题并更新菜单
     */
    public final void refresh()
    {
        transitioning = false;
        // The library is taken from the session again on every refresh, so the list shows the
        // current trackList.
        library = session.trackList;
        MenuScreen2 screen = mainScreen;

        // 获取所有歌曲标题
        String[] list = library.getTitles();  // 可用歌曲列表

        screen.labels = list;
        // The list area is set before the items are loaded, and the previous selection is restored
        // last.
        screen.itemList.setArea(Theme.panelHeight);
        screen.itemList.setItems(screen.labels, null, null);
        screen.addChild(screen.itemList);
        screen.menu.setSelectedItem(screen.selectItem);
    }

    /**
     * 返回上级页面
     * 释放资源，必要时重置到菜单
     */
    public final void goBack()
    {
        // The slider is released on every path; the menu reset is skipped in states 405, 406 and
        // 16, the same states onStateChanged treats as already reached.
        slider.release();
        if (AppController2.state == 405 ||
            AppController2.state == 406 ||
            AppController2.state == 16)
        {
            // 这些状态下不重置
        } else
        {
            AppController2.resetToMenu();
        }
    }

    /**
     * 恢复菜单选择并设置画布
     */
    public final void onPlaybackEnd()
    {
        // The selection is restored before the canvas is switched, so the list reappears on the
        // item chosen before.
        mainScreen.menu.setSelectedItem(mainScreen.selectItem);
        AppController2.setCanvas(mainScreen);
    }

    /**
     * 状态变化回调
     * 首次调用时切换到 405（flag 为 true）或 531（flag 为 false）状态，
     * 之后仅在 flag 为 true 时切换到 16 状态
     * @param flag 状态标志
     */
    public final void onStateChanged(boolean flag)
    {
        // The lock is held across both the test and the set of transitioning, so two calls cannot
        // both take the first-call branch.
        synchronized (lock)
        {
            if (!transitioning)
            {
                transitioning = true;

                if (flag)
                {
                    // Already in 405, 406 or 16 means no change; transitioning stays true, so
                    // later true flags move to 16.
                    if (AppController2.state == 405 ||
                        AppController2.state == 406 ||
                        AppController2.state == 16)
                        return;
                    AppController2.advanceStateIf((short)405, AppController2.state);
                } else
                {
                    // The current state is stored before the move, so it can still be read from
                    // savedState after the move to 531.
                    savedState = AppController2.state;
                    AppController2.advanceStateIf((short)531, AppController2.state);
                }
            } else if (flag)
            {
                // Example: after refresh, onStateChanged(false) moves to 531; a later
                // onStateChanged(true) moves to 16, while a later onStateChanged(false) does
                // nothing.
                AppController2.advanceStateIf((short)16, AppController2.state);
            }
        }
    }

    /**
     * All fields stay at their defaults, including a null lock and a null session, so
     * onStateChanged and refresh need an object from the other constructor.
     */
    public MainController()
    {
    }

    /**
     * 根据宽度对文本进行换行
     *
     * 说明:
     * - 功能：按指定宽度把文本拆成多行，支持可选的空格压缩与换行换段处理。
     * - 过程：可选移除连续空格→逐字累加字符宽度→遇空格记录断点→超宽换行；遇 '\n' 强制换行；异常时保底添加整段文本。
     *
     * @param text 原始文本（为 null 时返回 null）
     * @param maxWidthPx 最大行宽（像素）
     * @param font 计算字符宽度的字体（为 null 时返回 null）
     * @param collapseSpaces 是否将连续空格压缩为单个空格
     * @return 行集合（Vector<String>），出错时为包含文本的单元素 Vector；入参不满足时返回 null
     */
    public static Vector wrapText(String text, int maxWidthPx, Font font, boolean collapseSpaces)
    {
        // Null text or null font gives null, not an empty vector.
        if (text == null || font == null)
            return null;
        Vector vector = new Vector();
        String str = text;
        try
        {
            int len = str.length();
            if (collapseSpaces)
            {
                StringBuffer collapsed = new StringBuffer();
                int i;
                for (i = 0; i < len; i++)
                {
                    char c;
                    // A space is kept only when the character before it is not a space, and a
                    // leading space is always dropped; for example "  a  b " becomes "a b " and
                    // then "a b" after the trailing-space removal below.
                    if ((c = str.charAt(i)) != ' ' || i > 0 && str.charAt(i - 1) != ' ')
                        collapsed.append(c);
                }

                // If nothing survives, as with empty or all-space text, charAt(-1) throws and the
                // catch returns a vector holding only the original text.
                if (collapsed.charAt(collapsed.length() - 1) == ' ')
                    collapsed.deleteCharAt(collapsed.length() - 1);
                str = collapsed.toString();
                len = str.length();
            }
            char c;
            int lineWidth = 0;
            // -1 means no space has been seen on the current line, so there is no break point to
            // fall back to.
            int lastSpaceIdx = -1;
            int lineStart = 0;
            int idx = 0;
            while (idx < len)
            {
                if ((c = str.charAt(idx)) != '\n')
                {
                    if (c == ' ')
                        lastSpaceIdx = idx;
                    // Widths are summed one character at a time, and a break happens only when the
                    // sum exceeds maxWidthPx, not when it equals it.
                    lineWidth += font.charWidth(c);
                    if (lineWidth > maxWidthPx)
                    {
                        // With no space seen, the cut falls at the current character, which then
                        // starts the next line. A character wider than maxWidthPx alone takes a
                        // line of its own.
                        if (lastSpaceIdx == -1)
                        {
                            if (idx == lineStart)
                                idx++;
                            vector.addElement(str.substring(lineStart, idx));
                        } else
                        {
                            // Example with 4-pixel characters and maxWidthPx 10 on "ab cd": the
                            // space brings the sum to 12, so "ab" is emitted and scanning resumes
                            // at 'c'; at the end "cd" is added as the last line.
                            vector.addElement(str.substring(lineStart, lastSpaceIdx));
                            idx = lastSpaceIdx + 1;
                        }
                        // Everything after the break point is measured again from the new
                        // lineStart, because the running width restarts at zero.
                        lineWidth = 0;
                        lastSpaceIdx = -1;
                        lineStart = idx;
                    } else
                    {
                        idx++;
                    }
                } else
                {
                    // Each '\n' adds any pending text and then an empty string, so "a\nb" gives
                    // ["a", "", "b"], and text starting with '\n' gives just "" for it.
                    if (idx > 0 && lineStart != idx)
                        vector.addElement(str.substring(lineStart, idx));
                    vector.addElement("");
                    idx++;
                    lineWidth = 0;
                    lastSpaceIdx = -1;
                    lineStart = idx;
                }
            }
            // Whatever follows the last break or newline becomes the final line.
            if (lineStart != len)
                vector.addElement(str.substring(lineStart, len));
        }
        catch (Exception exception)
        {
            // Lines already collected are dropped, and the fallback holds the whole string as one
            // entry.
            vector = new Vector();
            vector.addElement(str);
        }
        return vector;
    }

    /**
     * 将两段文本按同一规则进行换行
     *
     * 说明:
     * - 功能：把段落A和段落B依次按宽度拆成行，支持空格断点与换行换段。
     * - 过程：构造数组[A,B] → 逐段逐字累加宽度 → 遇 ' ' 记录断点，超宽按断点或当前位置断行 → 遇 '\n' 强制换行 → 收尾处理。
     *
     * @param text1 第一段文本
     * @param text2 第二段文本
     * @param maxWidthPx 最大行宽（像素）
     * @param font 计算字符宽度的字体（为 null 时返回 null）
     * @return 行集合（Vector<String>）；入参不满足返回 null；出错时为包含第一段的单元素 Vector
     */
    public static Vector wrapTwoParts(String text1, String text2, int maxWidthPx, Font font)
    {
        // A null in either text or in the font gives null.
        if (text1 == null || font == null || text2 == null)
            return null;
        Vector vector = new Vector();
        String parts[] = new String[2];
        parts[0] = text1;
        parts[1] = text2;
        try
        {
            int part = 0;
            // The two texts are wrapped one after the other with fresh counters, so no line joins
            // the end of text1 to the start of text2; spaces are not collapsed here, unlike in
            // wrapText.
            while (part < 2)
            {
                String str = parts[part];
                int lineWidth = 0;
                int lastSpaceIdx = -1;
                int lineStart = 0;
                int len = str.length();
                char c;
                int idx = 0;
                while (idx < len)
                {
                    if ((c = str.charAt(idx)) != '\n')
                    {
                        if (c == ' ')
                            lastSpaceIdx = idx;
                        lineWidth += font.charWidth(c);
                        if (lineWidth > maxWidthPx)
                        {
                            if (lastSpaceIdx == -1)
                            {
                                if (idx == lineStart)
                                    idx++;
                                vector.addElement(str.substring(lineStart, idx));
                            } else
                            {
                                vector.addElement(str.substring(lineStart, lastSpaceIdx));
                                idx = lastSpaceIdx + 1;
                            }
                            lineWidth = 0;
                            lastSpaceIdx = -1;
                            lineStart = idx;
                        } else
                        {
                            idx++;
                        }
                    } else
                    {
                        if (idx > 0 && lineStart != idx)
                            vector.addElement(str.substring(lineStart, idx));
                        vector.addElement("");
                        idx++;
                        lineWidth = 0;
                        lastSpaceIdx = -1;
                        lineStart = idx;
                    }
                }
                if (lineStart != len)
                    vector.addElement(str.substring(lineStart, len));
                part++;
            }
        }
        catch (Exception exception)
        {
            vector = new Vector();
            // The fallback holds only text1, so text2 is lost when an exception occurs.
            vector.addElement(text1);
        }
        return vector;
    }

    /**
     * 按像素宽度对文本进行换行
     *
     * 说明:
     * - 功能：基于固定最大宽度（此处为 170px）将文本切分为多行。
     * - 过程：移除连续空格 → 使用 StringBuffer 累加片段 → 当片段宽度超过 170 → 在最近空格处断行（无空格则强制断行）→ 处理 '\n' → 收尾。
     *
     * @param text 原始文本（为 null 时返回 null）
     * @param font 计算字符串宽度的字体（为 null 时返回 null）
     * @return 行集合（Vector<String>），出错时返回包含文本的单元素 Vector；入参不满足返回 null
     */
    public static Vector wrapByWidth(String text, Font font)
    {
        if (text == null || font == null)
            return null;
        Vector vector = new Vector();
        try
        {
            int len = text.length();
            char c;
            int idx;
            StringBuffer lineBuffer = new StringBuffer();
            StringBuffer collapsed = new StringBuffer();
            for (idx = 0; idx < len; idx++)
            {
                if ((c = text.charAt(idx)) != ' ' || idx > 0 && text.charAt(idx - 1) != ' ')
                    collapsed.append(c);
            }
            // As in wrapText, empty or all-space input makes this charAt throw, and the catch
            // returns the input as one entry.
            if (collapsed.charAt(collapsed.length() - 1) == ' ')
                collapsed.deleteCharAt(collapsed.length() - 1);
            text = collapsed.toString();
            len = text.length();

            int lastSpaceIdx = -1;
            int lineStart = 0;
            idx = 0;
            while (idx < len)
                if ((c = text.charAt(idx)) != '\n')
                {
                    if (c == ' ')
                        lastSpaceIdx = idx;
                    lineBuffer.append(c);
                    // The whole pending line is measured with stringWidth on each step, rather
                    // than by a running sum of character widths.
                    if (font.stringWidth(lineBuffer.toString()) > 170)
                    {
                        if (lastSpaceIdx == -1)
                        {
                            if (idx == lineStart)
                                idx++;
                            vector.addElement(text.substring(lineStart, idx));
                        } else
                        {
                            vector.addElement(text.substring(lineStart, lastSpaceIdx));
                            idx = lastSpaceIdx + 1;
                        }
                        // When there is no space on the line, idx is left on the current
                        // character, so it is appended again as the first character of the next
                        // line.
                        lineBuffer.delete(0, lineBuffer.length());
                        lastSpaceIdx = -1;
                        lineStart = idx;
                    } else
                    {
                        idx++;
                    }
                } else
                {
                    if (idx > 0 && lineStart != idx)
                        vector.addElement(text.substring(lineStart, idx));
                    // A single '\n' only ends the current line, while "\n\n" also adds one empty
                    // string and consumes both; so "a\nb" gives ["a", "b"] and "a\n\nb" gives
                    // ["a", "", "b"].
                    if (idx + 1 < len && text.charAt(idx + 1) == '\n')
                    {
                        vector.addElement("");
                        idx++;
                    }
                    idx++;
                    lastSpaceIdx = -1;
                    lineStart = idx;
                    lineBuffer.delete(0, lineBuffer.length());
                }
            if (lineStart != len)
                vector.addElement(text.substring(lineStart, len));
        }
        catch (Exception exception)
        {
            vector = new Vector();
            // The text here may already be the collapsed version, since text is reassigned once
            // collapsing is done.
            vector.addElement(text);
        }
        return vector;
    }
}
