/*
 * Singleton that keeps the list of known playlists in entries, the playlist being built in
 * selected, and a Slot waiting to be added in pendingPlayer. It builds the text boxes, alerts and
 * option menu for these edits, and moves AppController2 between numbered states from their
 * commands. Confirming a name, through editBox, the state-472 alert or the options menu, sets
 * selected and creates pendingPlayer with a label from generateUniqueName. validateAndSave or
 * confirmSelection then adds that slot, and the new size picks the next state. On an error,
 * alertMessage and nextStateHint are set before the move to 479; showErrorAlert builds the alert
 * from alertMessage, and dismissing it in state 481 moves to nextStateHint.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// 播放列表编辑器(单例) - 管理播放列表创建、编辑和验证
public final class PlaylistEditor
        implements ItemChosenListener, CommandListener
{
    public HomeMenu playlistForm;                      // 播放列表主菜单
    public ItemEditor nameForm;                        // 播放列表项编辑器
    public TextBox editBox;                            // 编辑文本框
    public TextBox newBox;                             // 新建文本框
    /**
     * Replaced by a new Playlist when a name is confirmed; the slot checks and adds need it to be
     * non-null.
     */
    public Playlist selected;                          // 当前选中的播放列表
    private Command okCommand;                         // 确定命令
    private Command backCommand;                       // 返回命令
    private Command confirmCommand;                    // 确认命令
    private Command declineCommand;                    // 取消命令
    public Alert alert;                                // 警告提示框
    private AlertView optionsForm;                     // 选项表单
    private ItemGroup optionsMenu;                     // 选项菜单
    private OptionItem chooseItem;                     // 选择选项
    private OptionItem skipItem;                       // 跳过选项
    public static PlaylistEditor instance;             // 单例实例
    public String enteredName;                         // 输入的名称
    /**
     * Set by the OK command on editBox and read by the confirm in state 472; showEditBox clears it
     * to "".
     */
    private String pendingName;                        // 待处理的名称
    /**
     * Has to be set before showErrorAlert runs, since the alert text is taken from it.
     */
    private String alertMessage;                       // 警告消息
    public boolean multiplayer;                        // 是否多人游戏
    public int deleteId;                               // 待删除队伍的记录id
    public int lastIndex;                              // 最后索引
    /**
     * Position in entries of the confirmed name, or -1 when no entry matches it.
     */
    public int selectedIndex;                          // 选中索引
    public Playlist entries[];                         // 播放列表条目数组
    /**
     * Created with an unused label; validateAndSave and confirmSelection read it, so it must be
     * non-null when they run.
     */
    public Slot pendingPlayer;                         // 待加入的玩家
    public Highscore teamInfo;                         // 存档游戏的队伍

    /**
     * 私有构造函数(单例模式)
     * 初始化UI组件和状态变量
     */
    private PlaylistEditor()
    {
        // -1 in the three index fields means none chosen yet.
        multiplayer = false;    // 单人游戏
        deleteId = -1;          // 没有待删除的队伍
        lastIndex = -1;         // 最后索引初始化
        selectedIndex = -1;     // 选中索引初始化
        playlistForm = new HomeMenu(this);
        nameForm = new ItemEditor("", this);
        entries = new Playlist[0];  // 初始化为空数组
        // Command types 4, 2 and 1 are the MIDP OK, BACK and SCREEN types; a lower priority number
        // marks a more important command.
        okCommand = new Command(StringTable.get(64), 4, 1);
        backCommand = new Command(StringTable.get(138), 2, 2);
        confirmCommand = new Command(StringTable.get(0), 1, 0);
        declineCommand = new Command(StringTable.get(68), 2, 1);
        // The new-entry box allows at most 8 characters with no input constraint, while the edit
        // box built later allows 10.
        newBox = new TextBox(StringTable.get(116), null, 8, 0);
        optionsForm = new AlertView();
        optionsForm.setType((byte)1);
        optionsMenu = new ItemGroup();
        optionsMenu.listener = this;
        optionsForm.setModel(optionsMenu);
        chooseItem = new OptionItem(StringTable.get(0));
        skipItem = new OptionItem(StringTable.get(68));
        optionsMenu.addItem(chooseItem);
        optionsMenu.setFocusedItem(skipItem);
    }

    /**
     * 获取单例实例
     * 如果实例不存在则创建
     * @return PlaylistEditor单例
     */
    public static PlaylistEditor getInstance()
    {
        if (instance == null)
            instance = new PlaylistEditor();
        return instance;
    }

    /**
     * 检查列表是否已满
     * @return true如果已达到最大容量，false否则
     */
    public final boolean isListFull()
    {
        // The list counts as full once it holds 10 or more entries.
        return entries.length >= 10;
    }

    /**
     * 设置选中的播放列表
     * @param playlist 要设置的播放列表
     */
    public final void setSelected(Playlist playlist)
    {
        selected = playlist;
    }

    /**
     * 获取当前选中的播放列表
     * @return 当前选中的Playlist对象
     */
    public final Playlist getSelected()
    {
        return selected;
    }

    /**
     * 刷新列表
     * @param flag true时使用模式0，false时使用当前连接状态
     */
    public final void refreshList(boolean flag)
    {
        // flag true forces mode 0; otherwise the mode follows the session's connection state.
        if (flag)
        {
            playlistForm.setMode((byte)0);
        } else
        {
            byte mode = Screen.getInstance().getConnectionState();
            playlistForm.setMode(mode);
        }
        AppController2.setCanvas(playlistForm);
    }

    /**
     * 显示名称编辑器
     */
    public final void showNameEditor()
    {
        nameForm.setTitle(StringTable.get(17));
        nameForm.buildList();
        AppController2.setCanvas(nameForm);
    }

    /**
     * 获取下一个可用的列表名称
     * 生成与现有条目不重名的名称
     * @return 下一个可用的列表名称
     */
    public final String nextAvailableName()
    {
        int i = 1;
        String s = StringTable.get(19, new String[] { String.valueOf(1) });
        // Numbered candidates are tried counting up until none matches an entry name, ignoring
        // case.
        while (true)
        {
            // 检查名称是否与现有条目重名
            boolean unique = true;
            for (int j = 0; j < entries.length; j++)
            {
                if (s.equalsIgnoreCase(entries[j].name))
                {
                    unique = false;
                    break;
                }
            }
            if (unique)
                return s;
            s = StringTable.get(19, new String[] { String.valueOf(i++) });
        }
    }

    /**
     * 询问是否放弃对队伍的修改
     */
    public final void askDiscardChanges()
    {
        playlistForm.askDiscardChanges();
    }

    /**
     * 显示改名表单
     * 返回到名称表单显示
     */
    public final void showRenameForm()
    {
        nameForm.buildRenameForm();
        AppController2.setCanvas(nameForm);
    }

    /**
     * 显示名称编辑文本框
     */
    public final void showEditBox()
    {
        pendingName = "";
        // A new box is built on each call, prefilled with the name currently in nameForm.
        editBox = new TextBox(StringTable.get(79), nameForm.getNameValue(), 10, 0);
        editBox.addCommand(okCommand);
        editBox.addCommand(backCommand);
        editBox.setCommandListener(this);
    }

    /**
     * 重建名称表单的条目
     */
    public final void refreshItemForm()
    {
        nameForm.buildItemForm();
    }

    /**
     * 为新建文本框添加命令
     */
    public final void initNewBox()
    {
        // Repeated calls add nothing more, because addCommand ignores a Command that is already on
        // the screen.
        newBox.addCommand(okCommand);
        newBox.addCommand(backCommand);
        newBox.setCommandListener(this);
    }

    /**
     * 生成唯一的列表条目名称
     * 基于当前播放列表的大小生成唯一名称
     * @return 生成的唯一名称
     */
    public final String generateUniqueName()
    {
        String s = null;
        // Numbering starts just after the current slot count; for example, with 2 slots where one
        // is already labelled with number 3, the result is the number-4 label.
        int i = selected.size;
        do
        {
            i++;
            s = StringTable.get(54, new String[] { (String.valueOf(i)) });
        }
        while (existsInPlaylist(s));
        return s;
    }

    /**
     * 检查名称是否存在于各播放列表中
     * @param s 要检查的名称
     * @return true如果名称存在，false否则
     */
    public final boolean containsName(String s)
    {
        for (int i = 0; i < entries.length; i++)
            if (entries[i].name.equalsIgnoreCase(s))
                return true;

        return false;
    }

    /**
     * 询问是否删除队伍
     */
    public final void askDeleteTeam()
    {
        playlistForm.askDeleteTeam();
    }

    /**
     * 检查名称是否已被当前播放列表的条目使用
     * @param s 要检查的名称
     * @return true如果名称已被使用，false否则
     */
    private boolean existsInPlaylist(String s)
    {
        // Only the first size slots are compared, ignoring case.
        for (int i = 0; i < selected.size; i++)
            if (selected.slots[i].label.equalsIgnoreCase(s))
                return true;

        return false;
    }

    /**
     * 创建错误警告框
     */
    public final void showErrorAlert()
    {
        alert = null;
        // The alert shows whatever alertMessage held at this moment.
        alert = new Alert(null, alertMessage, null, AlertType.ERROR);
        alert.setTimeout(-2);  // 无限时间
        alert.setCommandListener(this);
    }

    /**
     * 显示选项表单
     */
    public final void showOptionsForm()
    {
        optionsForm.setMessage(StringTable.get(15));
        AppController2.setCanvas(optionsForm);
    }

    /**
     * 创建带确认和取消命令的警告框
     */
    public final void showInfoAlert()
    {
        alert = new Alert(null);
        alert.setString(StringTable.get(15));
        alert.setTitle(StringTable.get(71));
        alert.addCommand(confirmCommand);
        alert.addCommand(declineCommand);
        alert.setCommandListener(this);
    }

    /**
     * 创建带确认和取消命令的警告框
     */
    public final void showWarningAlert()
    {
        alert = null;
        alert = new Alert(null);
        // Same as showInfoAlert except for the message text.
        alert.setString(StringTable.get(53));
        alert.setTitle(StringTable.get(71));
        alert.addCommand(confirmCommand);
        alert.addCommand(declineCommand);
        alert.setCommandListener(this);
    }

    /**
     * 提示队伍已保存
     */
    public final void showTeamSaved()
    {
        playlistForm.showTeamSaved();
    }

    /**
     * 询问是否再添加一名玩家
     */
    public final void askAddPlayer()
    {
        playlistForm.askAddPlayer();
    }

    /**
     * 获取条目的值
     * 从entries数组中查找指定名称的条目值
     * @param s 要查找的播放列表名称
     * @return 找到的值，未找到返回-1
     */
    private int getEntryValue(String s)
    {
        // First match by name, ignoring case; its reserved value is returned, or -1 when no entry
        // matches.
        int i = -1;
        for (int j = 0; j < entries.length; j++)
            if (entries[j].name.equalsIgnoreCase(s))
            {
                i = entries[j].reserved;
                break;
            }

        return i;
    }

    /**
     * 获取条目的索引
     * 从entries数组中查找指定名称的索引位置
     * @param s 要查找的播放列表名称
     * @return 找到的索引，未找到返回-1
     */
    private int indexOfEntry(String s)
    {
        int i = -1;
        for (int j = 0; j < entries.length; j++)
            if (entries[j].name.equalsIgnoreCase(s))
            {
                i = j;
                break;
            }

        return i;
    }

    /**
     * 验证并保存列表内容
     * 检查用户输入的名称是否有效
     */
    public final void validateAndSave()
    {
        int i;
        enteredName = newBox.getString().trim();
        // The checks run in order: no selection, or a size outside 0..3, gives 0; an empty name or
        // one containing a newline gives 3; a label already in selected gives 4; anything else
        // gives 1.
        if (selected == null)
            i = 0;
        else
        if (selected.size < 0 || selected.size > 3)
            i = 0;
        else
        if (selected.size > 4)
            i = 2;
        else
        if (enteredName == "" || enteredName.length() == 0 || enteredName.indexOf("\n") != -1)
            i = 3;
        else
        if (existsInPlaylist(enteredName))
            i = 4;
        else
            i = 1;
        // Codes 3, 4 and 0 each set their own message, set hint 473 and move to 479; only code 1
        // goes on to add the slot.
        if (i != 3)
            if (i != 4)
            {
                if (i == 0)
                {
                    alertMessage = StringTable.get(55);
                    AppController2.nextStateHint = 473;
                    AppController2.advanceStateIf((short)479, (short)475);
                    return;
                }
            } else
            {
                alertMessage = StringTable.get(53);
                AppController2.nextStateHint = 473;
                AppController2.advanceStateIf((short)479, (short)475);
                return;
            }
        else
        {
            alertMessage = StringTable.get(94);
            AppController2.nextStateHint = 473;
            AppController2.advanceStateIf((short)479, (short)475);
            return;
        }
        // Needs a pendingPlayer in place, created earlier by one of the Slot.create paths.
        instance.pendingPlayer.label = enteredName;
        // The label is set first because addSlot is given the label taken from pendingPlayer.
        instance.selected.addSlot(instance.pendingPlayer.label);
        instance.pendingPlayer = null;
        nameForm.buildItemForm();
        AppController2.setCanvas(nameForm);
        // Size 4 moves to 485, and a size below 2 creates the next pending slot and moves to 467.
        if (selected.size == 4)
        {
            AppController2.advanceStateIf((short)485, (short)475);
        } else
        {
            if (selected.size < 2)
            {
                // create the next pending player
                instance.pendingPlayer = Slot.create(instance.generateUniqueName());
                AppController2.advanceStateIf((short)467, (short)475);
            }
        }
        // This call also runs after the 485 and 467 calls above, unlike confirmSelection, which
        // returns after each move.
        AppController2.advanceStateIf((short)482, (short)475);
    }

    /**
     * 确认待处理条目
     * 重名时跳转到提示状态，否则将其加入当前播放列表
     */
    public final void confirmSelection()
    {
        // Uses the pending slot's own label rather than typed text.
        enteredName = pendingPlayer.label;
        //check for duplicate entry
        if (existsInPlaylist(instance.enteredName))
        {
            // A duplicate leaves pendingPlayer in place and only moves to 517.
            AppController2.advanceStateIf((short)517, (short)469);
            return;
        }
        selected = instance.selected;
        instance.selected.addSlot(instance.pendingPlayer.label);
        instance.pendingPlayer = null;
        // Example: adding to a playlist of 2 slots gives 3, which skips both tests and moves to
        // 482; adding the first slot gives 1, so the next pending slot is created.
        if (selected.size == 4)
        {
            AppController2.advanceStateIf((short)485, (short)469);
            return;
        }
        if (selected.size < 2)
        {
            // create the next pending player
            instance.pendingPlayer = Slot.create(instance.generateUniqueName());
            AppController2.advanceStateIf((short)467, (short)469);
            return;
        }
        AppController2.advanceStateIf((short)482, (short)469);
    }

    /**
     * 处理名称编辑命令
     *
     * @param command 要执行的命令
     * @param displayable 触发命令的显示对象
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (displayable == alert)
        {
            // Only states 481 and 472 act on alert commands; any other state ignores them.
            switch (AppController2.state)
            {
                default:
                    return;

                case 481:
                    if (command == Alert.DISMISS_COMMAND)
                    {
                        // Moves to the state saved in nextStateHint by whichever step raised the
                        // error.
                        AppController2.advanceStateIf(AppController2.nextStateHint, (short)481);
                    }
                    return;

                case 472:
                    if (command == confirmCommand)
                    {
                        // 用户选择确认
                        AppController2.pending_state = 468;
                        //remember selected item
                        selectedIndex = indexOfEntry(pendingName);
                        // selected becomes a new Playlist named from pendingName, with reserved
                        // copied from the matching entry or -1 when none matches.
                        selected = new Playlist(pendingName);
                        selected.reserved = getEntryValue(pendingName);
                        // create the next pending player
                        instance.pendingPlayer = Slot.create(instance.generateUniqueName());
                        AppController2.advanceStateIf((short)467, (short)472);
                        return;
                    }
                    if (command == declineCommand)
                    {
                        // 用户选择取消
                        AppController2.advanceStateIf((short)465, (short)472);
                        return;
                    }
                    break;
            }
            return;
        }
        if (displayable == editBox)
        {
            if (command == okCommand)
            {
                pendingName = editBox.getString().trim();
                // A name is valid when it is non-empty after trimming and has no newline.
                boolean flag = pendingName == "" || pendingName.length() == 0 || pendingName.indexOf("\n") != -1 ? false : true;
                if (flag)
                {
                    // 名称有效性检查
                    if (containsName(pendingName))
                    {
                        // Here duplicates are checked against all entry names, not against the
                        // slots of selected.
                        AppController2.advanceStateIf((short)470, (short)466);
                        return;
                    }
                    // The rename is applied to selected in place before the first pending slot is
                    // created.
                    instance.selected.name = pendingName;
                    instance.pendingPlayer = Slot.create(instance.generateUniqueName());
                    AppController2.advanceStateIf((short)467, (short)466);
                    return;
                } else
                {
                    // An invalid name sends the dismissed alert back to state 465.
                    AppController2.nextStateHint = 465;
                    alertMessage = StringTable.get(91);
                    AppController2.advanceStateIf((short)479, (short)466);
                    return;
                }
            }
            if (command == backCommand)
            {
                nameForm.setNameValue(instance.nameForm.getNameValue());
                AppController2.advanceStateIf((short)461, (short)466);
                return;
            }
            return;
        }
        if (displayable == newBox)
        {
            if (command == okCommand)
            {
                //check for max number of entries
                if (selected.size == 4)
                {
                    // A playlist that already has 4 slots goes to 485 instead of taking another
                    // name.
                    AppController2.advanceStateIf((short)485, (short)474);
                } else
                {
                    // 475 is the source state named by all of validateAndSave's moves.
                    AppController2.advanceStateIf((short)475, (short)474);
                }
            } else
                if (command == backCommand)
                {
                    // Back returns to 467 whatever the current size.
                    AppController2.advanceStateIf((short)467, (short)474);
                    return;
                }
        }
    }

    /**
     * 获取是否多人游戏
     * @return true如果是多人游戏，false否则
     */
    public final boolean isMultiplayer()
    {
        return multiplayer;
    }

    /**
     * 提示队伍至少需要两名玩家
     */
    public final void showTooFewPlayers()
    {
        playlistForm.showTooFewPlayers();
    }

    /**
     * 提示队伍已删除
     */
    public final void showTeamDeleted()
    {
        playlistForm.showTeamDeleted();
    }

    /**
     * 选择处理
     * 处理用户在选项菜单中的选择
     * @param optionItem 被选中的选项
     * @param itemGroup 选项组
     */
    public final void onCommand(OptionItem optionItem, ItemGroup itemGroup)
    {
        // Works like the state-472 confirm, but keys the lookup on the name of the current
        // selection instead of pendingName.
        if (optionItem == chooseItem)
        {
            AppController2.pending_state = 468;
            //remember selected item
            selectedIndex = indexOfEntry(instance.selected.name);
            selected = new Playlist(instance.selected.name);
            selected.reserved = getEntryValue(instance.selected.name);
            // create the next pending player
            instance.pendingPlayer = Slot.create(instance.generateUniqueName());
            AppController2.advanceStateIf((short)467, (short)522);
            return;
        }
        // Any other item moves to 463 and shows the name form.
        AppController2.advanceStateIf((short)463, (short)522);
        AppController2.setCanvas(nameForm);
    }
}
