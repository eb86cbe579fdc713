/*
 * Runs a question-and-answer session paid for in one of three ways: coins, a scroll item, or free.
 * A menu choice opens a confirm dialog, confirming sends a start request, and checkResult, which
 * must be polled, reads the reply and shows the first question. Each confirmed answer is stored in
 * answers; after the last one, all answers are sent together and a second reply to checkResult
 * builds the score summary. The selected index is shared by the start request, the answer request
 * and the error text lookup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Quiz dialog driven by a byte state machine: STATE_MENU menu, STATE_CONFIRM confirm,
 * STATE_STARTING waiting for start reply, STATE_ANSWERING answering, STATE_CHECKING waiting for
 * answer reply, STATE_RESULT result box, STATE_NOTICE cost notice before answering. onKey and
 * paint both dispatch on it, so a new state needs a branch in each.
 */
public final class QuizPanel {
    private GameCanvas2 host;
    /**
     * Option index 0..2 into OPTIONS; it is sent as the mode byte in send8801 and send8803, picks
     * the MESSAGES row for start errors, and marks the highlighted icon.
     */
    private int selected;

    /** 菜单选项. */
    private static final String[] OPTIONS = {"屠币", "卷轴", "免费"};

    /**
     * One image per option; it stays null until loadImages runs, so that call has to come before
     * paint.
     */
    private Image[] icons;

    /**
     * 定义答颗状态
     */
    private byte state;
    /**
     * 回答第几道颗目
     */
    private byte questionIndex;
    /** 当前选中的答题选项. */
    private byte  choice;
    /**
     * Sized from EquipUpgradeData.getQuestionCount() when a quiz starts; holds one chosen option index per
     * question and is sent whole with sendQuizAnswers.
     */
    private byte[] answers;

    /** 提示消息列表. */
    private static final String[][] MESSAGES =
    {
        /*size<=4*/{"成功", "开天币不够", "题库题名不够",
                    "服务器异常，暂不提供此项服务"},
        {"成功", "没有问答物品", "使用问答物品错误"},
        {"成功", "免费答题开放时间未到", "你不能再继续免费答题"}
    };

    /**
     * selected starts at 0; state also starts at 0 (STATE_MENU) by field default.
     */
    public QuizPanel(GameCanvas2 canvas) {
        this.host = canvas;
        selected = 0;
    }

    /**
     * 重置状态并加载图片
     */
    public final void loadImages() {
        // Every call returns the panel to the menu with the first option chosen; the array is
        // reused and the images are loaded again.
        selected = 0;
        state = 0;
        if (icons == null) {
            icons = new Image[OPTIONS.length];
        }
        icons[0] = DrawUtil.loadImage("npcmenu/0");
        icons[1] = DrawUtil.loadImage("npcmenu/1");
        icons[2] = DrawUtil.loadImage("npcmenu/2");
    }

    /**
     * 检查相应状态下的结果
     */
    public final void checkResult() {
        if (state == STATE_STARTING) {
            if (EquipUpgradeData.hasQuizStartReply()) {
                // Clearing the flag means each reply is handled once, even though checkResult
                // keeps being polled.
                EquipUpgradeData.setQuizStartReply(false);
                byte error = EquipUpgradeData.getQuizStartResult();
                // 0 表示成功
                if (error == 0) {
                    if (selected == 1) {
                        // Scroll mode uses up one scroll item once the server has started it.
                        GameState2.getInstance().removeOne((short) 4615);
                    }
                    // A new quiz starts at question 0, option 0, with one answer slot per question
                    // the server sent, e.g. 5 questions give an answers array of length 5.
                    questionIndex = 0;
                    choice = 0;
                    answers = new byte[EquipUpgradeData.getQuestionCount()];
                    String text = EquipUpgradeData.getQuestions()[questionIndex].text;
                    int width = 132;
                    // The list is one text line shorter than 153, leaving room for the option line
                    // that paintQuestion draws near the bottom.
                    int height = 153 - UiPanel.getLineHeight();
                    UiPanel.showList(text, width, height);
                    // Paid mode shows the coin notice first (STATE_NOTICE), and handleNoticeKey
                    // then moves on to STATE_ANSWERING; other modes go straight to answering.
                    if (selected == 0) {
                        String msg = "本次答题消耗了开天币*" + EquipUpgradeData.getQuizCost()
                        + ",现在还剩下开天币*" + EquipUpgradeData.getCoins();
                        UiPanel.showMessageBox(msg, (byte) 1);
                        state = STATE_NOTICE;
                    } else {
                        state = STATE_ANSWERING;
                    }
                }
                else
                {
                    StringBuffer sb = new StringBuffer();
                    // 错误
                    if (error < MESSAGES[selected].length && error >= 0) {
                        sb.append(MESSAGES[selected][error]);
                    } else {
                        sb.append("意外错误");
                    }
                    UiPanel.showMessageBox(sb.toString(), (byte) 1);
                    state = STATE_RESULT;
                }
            }
        }
        else if (state == STATE_CHECKING)
        {
            if (EquipUpgradeData.hasQuizAnswerReply()) {
                EquipUpgradeData.setQuizAnswerReply(false);
                byte ansError = EquipUpgradeData.getQuizAnswerResult();
                if (ansError == 0) {
                    // 回答完毕，显示结果
                    StringBuffer sb = new StringBuffer();
                    sb.append("回答结果如下：");
                    int totalExp = 0;
                    int totalReputation = 0;
                    // Entries are joined with "/m"; e.g. results 1 and 0 give "第1题回答正确；/m第2题回答错误",
                    // and only correct answers add to the exp and reputation totals.
                    byte size = EquipUpgradeData.getAnswerResultCount();
                    for (int i = 0; i < size; i++) {
                        if (i > 0) {
                            sb.append("/m");
                        }
                        if (EquipUpgradeData.getAnswerResult(i) == 1) {
                            sb.append("第");
                            sb.append(i + 1);
                            sb.append("题回答正确；");
                            totalExp += EquipUpgradeData.getAnswerExp(i);
                            totalReputation += EquipUpgradeData.getAnswerReputation(i);
                        } else {
                            sb.append("第");
                            sb.append(i + 1);
                            sb.append("题回答错误");
                        }
                    }
                    sb.append("/m");
                    sb.append("合计获得经验");
                    sb.append("/m");
                    sb.append(totalExp);
                    sb.append("/m");
                    sb.append("合计获得声望");
                    sb.append("/m");
                    sb.append(totalReputation);
                    // Experience takes the server's total as is, but reputation adds the summed
                    // gains to the stored value, e.g. 100 stored plus gains of 20 and 30 gives
                    // 150.
                    GameState2.getInstance().currentStats.experience = EquipUpgradeData.getQuizExpTotal();
                    totalReputation += GameState2.getInstance().currentStats.reputation;
                    // 角色累计声望;
                    GameState2.getInstance().currentStats.reputation = totalReputation;
                    UiPanel.showMessageBox(sb.toString(),
                                           (byte) 1);
                    state = STATE_RESULT;
                } else if (ansError == 1) {
                    UiPanel.showMessageBox("答案的数量和题目的数量不一致",
                                           (byte) 1);
                    state = STATE_RESULT;
                } else if (ansError == 2) {
                    UiPanel.showMessageBox("没有卷轴", (byte) 1);
                    state = STATE_RESULT;
                } else if (ansError == 3) {
                    UiPanel.showMessageBox("服务器异常，暂不提供此项服务",
                                           (byte) 1);
                    state = STATE_RESULT;
                }
            }
        }
    }

    /**
     * STATE_STARTING and STATE_CHECKING have no branch, so keys are ignored while a reply is
     * pending.
     */
    public final void onKey(int key) {
        if (state == STATE_MENU) {
            handleMenuKey(key);
        } else if (state == STATE_CONFIRM) {
            handleStartKey(key);
        } else if (state == STATE_RESULT) {
            handleResultKey(key);
        } else if (state == STATE_ANSWERING) {
            handleQuestionKey(key);
        } else if (state == STATE_NOTICE) {
            handleNoticeKey(key);
        }
    }

    private static final byte STATE_MENU = 0;
    private static final byte STATE_CONFIRM = 1;
    private static final byte STATE_STARTING = 2;
    private static final byte STATE_ANSWERING = 3;
    private static final byte STATE_CHECKING = 4;
    private static final byte STATE_RESULT = 5;
    private static final byte STATE_NOTICE = 6;

    /**
     * The question list was already set up by checkResult, so closing the cost notice only has to
     * change state.
     */
    private void handleNoticeKey(int key) {
        if (key == 5
                || key == 21
                || key == 22) {
            state = STATE_ANSWERING;
        }
    }

    /**
     * 处里答题时的按键事件
     * @param key
     */
    private void handleQuestionKey(int key) {
        // Confirm records the choice and then moves on or submits: with 5 questions, indexes 0 to
        // 3 advance, and at index 4 the test 4+1<5 fails, so all five answers are sent.
        if (key == 5
                || key == 21) {
            answers[questionIndex] = choice;
            if (questionIndex + 1 < EquipUpgradeData.getQuestionCount()) {
                choice = 0;
                questionIndex++;
                String text = EquipUpgradeData.getQuestions()[questionIndex].text;
                int width = 132;
                int height = 153 - UiPanel.getLineHeight();
                UiPanel.showList(text, width, height);
            } else {
                // Cleared before sending so that checkResult waits for the reply to this
                // submission.
                EquipUpgradeData.setQuizAnswerReply(false);
                int roleId = GameState2.getInstance().roleId;
                short npcId = GameCanvas2.getSelectedNpc();
                byte ansNum = EquipUpgradeData.getQuestionCount();
                String msg = "少侠文韬武略！如此不凡,待我核查结果!";
                PacketBuilder.send8803(roleId, npcId, (byte) selected, ansNum,
                        answers);
                UiPanel.showMessageBox(msg, (byte) 1);
                state = STATE_CHECKING;
            }
        } else if (key == 22) {
            // Back is ignored, so a quiz cannot be left once answering has started.
            return;
        } else if (key == 3) {
            // Up and down scroll the question text; left and right change the chosen option.
            UiPanel.scrollListUp();
        } else if (key == 1) {
            UiPanel.scrollListDown();
        } else if (key == 0) {
            if (choice > 0) {
                choice--;
            }
        } else if (key == 2) {
            if (choice + 1 < EquipUpgradeData.getQuestions()[questionIndex].optionCount) {
                choice++;
            }
        }
    }

    /**
     * 回答完毕之后，查看结果按键事件
     *
     * @param key
     */
    private void handleResultKey(int key) {
        // Every way out of a result returns to the menu with the same option still selected.
        if (key == 5
            || key == 21
            || key == 22) {
            // 返回菜单界面
            state = STATE_MENU;
        } else if (key == 3) {
            UiPanel.scrollMsgUp();
        } else if (key == 1) {
            UiPanel.scrollMsgDown();
        }
    }

    /**
     * 处理开始答题之前的按键
     *
     * @param key
     */
    private void handleStartKey(int key) {
        // Confirm sends the start request for the selected mode and waits in STATE_STARTING
        // for the reply.
        if (key == 5 || key == 21) {
            // 确定开始答题;
            // Reply flag cleared before sending so only the reply to this request ends the wait.
            EquipUpgradeData.setQuizStartReply(false);
            PacketBuilder.send8801(GameState2.getInstance().roleId,
                                   GameCanvas2.getSelectedNpc(), (byte) selected);
            state = STATE_STARTING;
            // Resets the shared DrawUtil frame counter as the waiting screen for STATE_STARTING
            // begins.
            DrawUtil.frameCount = 0;
        } else if (key == 22) {
            // 放弃答题
            state = STATE_MENU;
        }
    }

    /**
     * 处理主界面的按键
     *
     * @param key 按键代码
     */
    private void handleMenuKey(int key) {
        // Every mode asks for confirmation first; the scroll mode also checks the bag for item
        // 4615 and, if there is none, shows a message that leads back to the menu.
        if (key == 5 || key == 21) {
            if (selected == 0) {
                // 花费开天币；
                String message = "每次获得5道题目，答对获得丰厚的经验与声望回报！"
                    + "花费开天币250";
                UiPanel.showConfirmDialog(message, "确定", "取消",
                                          (byte) 1);
                state = STATE_CONFIRM;
            } else if (selected == 1) {
                // 花费答颗卷轴;
                if (GameState2.getInstance().countItem((short) 4615) > 0) {
                    String message = "你将使用答题卷轴回答问题，正确可获得经验与声望哦！"
                        + "每次消耗数量1！";
                    UiPanel.showConfirmDialog(message, "确定", "取消",
                                              (byte) 1);
                    state = STATE_CONFIRM;
                } else {
                    UiPanel.showMessageBox("没有答题卷轴,无法答题",
                                           (byte) 1);
                    state = STATE_RESULT;
                }
            } else if (selected == 2) {
                // 花费免费答颗;
                String message = "得免费答题机会,每次5题,答错无法继续获得答题请求,最多4次机会。";
                UiPanel.showConfirmDialog(message, "确定", "取消",
                                          (byte) 1);
                state = STATE_CONFIRM;
            }
        } else if (key == 22) {
            // Back closes the panel and returns the host to state 0.
            host.clearScreen(5);
            host.enter(0);
        } else if (key == 3) {
            // Wraps around: from 0, key 3 gives (0-1+3)%3 = 2; adding the length keeps the
            // remainder from going negative.
            selected = (selected - 1 + OPTIONS.length) % OPTIONS.length;
        } else if (key == 1) {
            selected = (selected + 1) % OPTIONS.length;
        }
    }
    /**
     * 画屏幕
     * @param g
     */
    public final void paint(Graphics g) {
        // STATE_STARTING draws only the waiting screen, with no menu background behind it.
        if (state == STATE_MENU) {
            paintBackground(g, false, false);
        } else if (state == STATE_CONFIRM) {
            paintBackground(g, true, false);
            UiPanel.drawConfirm(g);
        } else if (state == STATE_RESULT || state == STATE_NOTICE) {
            paintNotice(g);
        } else if (state == STATE_STARTING) {
            UiPanel.drawWaitingScreen(g);
        } else if (state == STATE_ANSWERING) {
            paintQuestion(g);
        } else if (state == STATE_CHECKING) {
            paintNotice(g);
        }
    }

    /**
     * 画通知窗口
     * @param g
     */
    private void paintNotice(Graphics g) {
        paintBackground(g, true, false);
        UiPanel.drawMessageBox(g);
    }

    /**
     * 画答颗界面
     * @param g
     */
    private void paintQuestion(Graphics g) {
        UiPanel.drawTopBanner(g);
        paintBackground(g, true, false);
        // Uses the same area that showList was given: width 132 and height 153 minus one line.
        UiPanel.drawListWhite(g, 33, UiPanel.panelTop,
                              132, 153 - UiPanel.getLineHeight());
        String ans = EquipUpgradeData.getQuestions()[questionIndex].options[choice];
        // The option text sits 15 pixels above the bottom of the list area, centred at x 99.
        int cy = UiPanel.panelTop + 153 - 15
                 - UiPanel.getLineHeight();
        g.setColor(0xffffff);
        g.drawString(ans, 99, cy, Graphics.HCENTER | Graphics.TOP);
        int textWidth = DrawUtil.stringWidth(ans,
                g.getFont());
        // 画左右选择三角;
        int oy = 2;
        int ox = 6;
        // Arrows go beside the text: for a text width of 40, triangleWidth is 48, so the left
        // arrow starts at 99-24-6 = 69 and the right one at 123; each appears only if another
        // option lies in that direction.
        int triangleWidth = textWidth + 8;
        if (choice > 0) {
            // 画左边三角;
            int sx = 99 - triangleWidth / 2 - ox;
            int sy = cy + oy;
            DrawHelper.drawLeftArrow(g, sx, sy);
        }
        if (choice + 1 < EquipUpgradeData.getQuestions()[questionIndex].optionCount) {
            // 画右边三角
            int sx = 99 + triangleWidth / 2;
            int sy = cy + oy;
            DrawHelper.drawRightArrow(g, sx, sy);
        }
    }

    /**
     * 画背景
     * @param g
     * @param active
     * @param showArrows
     */
    private void paintBackground(Graphics g, boolean active, boolean showArrows) {
        // The menu state passes active false and every other state passes true; every call here
        // passes showArrows false.
        UiPanel.drawImageList(g, 0, selected, icons, active, showArrows);
    }

}
