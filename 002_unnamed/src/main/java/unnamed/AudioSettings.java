/*
 * Holds one shared Preferences object and moves it between storage, the settings screens and the
 * rest of the program. getInstance creates the single object on first use, and init, or
 * getSettings when nothing is loaded, fills it through SaveManager. applySettings copies the
 * screen controls into a Preferences object, saves it and advances the event loop. openAudioScreen
 * builds the settings screen once and shows it. getSupportedFormats reads the fileTypes flags that
 * applySettings writes, so settings must be loaded before it is called.
 */
package unnamed;

import java.util.Vector;

// 音频设置管理器(单例) - 管理所有音频和游戏设置
public final class AudioSettings
{

    /**
     * Null until init runs; getSettings loads it on demand, but getSupportedFormats reads the
     * field directly.
     */
    public Preferences settings;  // 用户偏好设置
    private static AudioSettings instance;  // 单例实例
    public MainScreen settingsScreen;  // 设置主屏幕
    public AppController2 screenRouter;  // 屏幕路由器

    /**
     * 私有构造函数(单例模式)
     */
    private AudioSettings()
    {
    }

    /**
     * 获取单例实例
     * 如果实例不存在则创建
     * @return AudioSettings单例
     */
    public static AudioSettings getInstance()
    {
        if (instance == null)
            instance = new AudioSettings();
        return instance;
    }

    /**
     * 初始化设置
     * 创建新的Preferences对象并加载已保存的设置
     */
    public final void init()
    {
        // Each call replaces the object, so any changes not yet saved are dropped and the stored
        // values are read again.
        settings = new Preferences();
        // The manager returned here is discarded; only the static loadSettings call fills the new
        // object.
        SaveManager.getInstance();
        SaveManager.loadSettings(settings);
    }

    /**
     * 应用设置
     * 根据设置屏幕的UI组件更新Preferences对象
     * @param eventloop 事件循环(用于通知状态改变)
     * @param flag 是否从UI获取设置(true)或使用现有设置(false)
     */
    public final void applySettings(EventLoop eventloop, boolean flag)
    {
        Preferences pref;
        // With flag false the screens are not read at all, and the current settings object is
        // saved as it is.
        if (flag)
        {
            // 从设置屏幕获取用户选择
            MainScreen screen = settingsScreen;
            SettingsScreen panel = screen.settingsScreen;
            // Edits go into the screen's own Preferences object, which becomes this.settings at
            // the end of the branch, just before saving.
            pref = screen.settings;

            // music
            if (panel.firstItem.isChecked())
            {
                // The else-if tests the same box again, so the two branches together just copy
                // isChecked() into musicOn; the vibration block below works the same way.
                pref.musicOn = true;
            }
            else if (!panel.firstItem.isChecked())
            {
                pref.musicOn = false;
            }

            // vibration
            if (panel.secondItem.isChecked())
            {
                pref.vibrate = true;
            }
            else if (!panel.secondItem.isChecked())
            {
                pref.vibrate = false;
            }

            // volume
            if (panel.primaryChoice.getSelectedOption().equals(StringTable.get(89)))
            {
                // The selected label is compared with three string-table entries in turn, giving
                // 0, 1 or 2; a label matching none of them leaves volume at its old value.
                pref.volume = 0;
            }
            else if (panel.primaryChoice.getSelectedOption().equals(StringTable.get(83)))
            {
                pref.volume = 1;
            }
            else if (panel.primaryChoice.getSelectedOption().equals(StringTable.get(100)))
            {
                pref.volume = 2;
            }

            // difficulty
            if (panel.secondaryChoice.getSelectedOption().equals(StringTable.get(39)))
            {
                // Same matching as volume: the first matching entry gives 0, 1 or 2, and no match
                // keeps the previous difficulty.
                pref.difficulty = 0;
            }
            else if (panel.secondaryChoice.getSelectedOption().equals(StringTable.get(67)))
            {
                pref.difficulty = 1;
            }
            else if (panel.secondaryChoice.getSelectedOption().equals(StringTable.get(111)))
            {
                pref.difficulty = 2;
            }

            // search options
            ActionScreen actions = screen.actionScreen;
            pref.searchSubfolders = actions.primaryItem.isChecked();
            // Index order here must match the readers of fileTypes, e.g. getSupportedFormats: 0
            // secondary, 1 third, 2 fourth, 3 fifth item.
            boolean formats[] = new boolean[4];
            formats[0] = actions.secondaryItem.isChecked();  // MIDI支持
            formats[1] = actions.thirdItem.isChecked();      // MP3支持
            formats[2] = actions.fourthItem.isChecked();     // AAC支持
            formats[3] = actions.fifthItem.isChecked();      // WMA支持
            // A new array is made on every call, so fileTypes is replaced rather than changed in
            // place.
            pref.fileTypes = formats;

            // From here the edited object is the one saved below and the one getSettings returns.
            settings = screen.settings;
        }

        // 保存设置并通知更改
        SaveManager.getInstance();
        SaveManager.saveSettings(settings);
        // The event loop is advanced only after saving, on both the UI path and the plain save
        // path.
        eventloop.advance();
    }

    /**
     * 获取设置对象
     * 如果设置未初始化则自动初始化
     * @return Preferences对象
     */
    public final Preferences getSettings()
    {
        if (settings == null)
            init();
        return settings;
    }

    /**
     * 切换到音频设置屏幕
     * 创建设置屏幕并更新游戏状态
     */
    public final void openAudioScreen()
    {
        // The screen is created on the first call and the same object is shown on every later
        // call.
        if (settingsScreen == null)
            settingsScreen = new MainScreen(this);
        AppController2.setCanvas(settingsScreen);
        AppController2.advanceStateIf((short)411, (short)410);
    }

    /**
     * 获取支持的音频格式列表
     * 根据用户设置的解锁状态返回支持的格式
     * @return 支持的格式数组
     */
    public final String[] getSupportedFormats()
    {
        Vector vector = new Vector();
        // Needs settings loaded and a fileTypes array of at least four entries.
        boolean formats[] = settings.fileTypes;

        // Output order is MP3, MID, AAC, WMA, not index order 0 to 3; for example fileTypes {true,
        // true, false, true} gives [".MP3", ".MID", ".WMA"].
        if (formats[1])  // MP3格式
            vector.addElement(".MP3");
        if (formats[0])  // MIDI格式
            vector.addElement(".MID");
        if (formats[2])  // AAC格式
            vector.addElement(".AAC");
        if (formats[3])  // WMA格式
            vector.addElement(".WMA");

        // The array is sized to the matches, so with every flag false the result has length 0.
        String result[] = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    /**
     * 将索引映射为代码
     * 转换选择索引为存储代码
     * @param index 选择索引(0-2)
     * @return 代码(6、8 或 10，其他索引为 0)
     */
    public static byte mapIndexToCode(byte index)
    {
        // Worked through the switch: index 1 gives 8, index 2 gives 10, and any index other than
        // 0, 1 or 2, including negatives, keeps 0; every result fits the byte cast.
        short code = 0;

        switch (index)
        {
            case 0:
                code = 6;
                break;

            case 1:
                code = 8;
                break;

            case 2:
                code = 10;
                break;
        }
        return (byte)code;
    }
}
