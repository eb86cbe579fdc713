/*
 * Lays out and draws a scrolling grid of 22-pixel cells, four per row, and keeps the selection and
 * scroll position in static fields that every method shares. initLayout must run first: it fixes
 * the row count and centring offsets from the line height. Until then columns is 0, and the
 * divisions in moveSelection and in the cursor placement would throw ArithmeticException.
 * moveSelection turns a key into a new index and scrolls a page at a time, and both draw methods
 * render cells, icons, the cursor and the selected name from that state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetGridView {
    private static int columns;
    private static int rows;
    private static int offsetX;
    private static int offsetY;
    private static int scrollOffset;
    private static byte selectedIndex;

    private static int getColumns() {
        return columns;
    }

    private static int getRows() {
        return rows;
    }

    public static void initLayout() {
        columns = 4;
        // With a line height of 13, rows is (123 - 13) / 22 = 5, offsetX is (132 - 4*22) / 2 = 22
        // and offsetY is 15 + (110 - 110) / 2 = 15.
        rows = (123 - UiPanel.getLineHeight() * 1) / 22;
        offsetX = (132 - PetGridView.columns * 22) / 2;
        offsetY = 15 + (123 - UiPanel.getLineHeight() * 1 - PetGridView.rows * 22) / 2;
        scrollOffset = 0;
        selectedIndex = 0;
    }

    public static byte getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(byte index) {
        selectedIndex = index;
    }

    /**
     * Key 3 steps back one row, key 1 forward one row, key 0 back one cell and key 2 forward one
     * cell, never crossing a row. A count of 0 or less leaves the state untouched, and an index
     * already past the end is first pulled back to the last item.
     */
    public static void moveSelection(int key, int count) {
        if (count <= 0) {
            return;
        }

        if (selectedIndex >= count) {
            selectedIndex = (byte) (count - 1);
        }

        if (key == 3) {
            if (selectedIndex - columns >= 0) {
                selectedIndex -= columns;
                // Scrolling goes by whole pages of columns*rows cells: with 4x5 cells, stepping
                // back from 22 lands on 18, which is below scrollOffset 20, so the view drops to
                // offset 0.
                if (scrollOffset > selectedIndex) {
                    scrollOffset -= columns * rows;
                }
            }
        } else if (key == 1) {
            // This only steps forward when a later row exists. With count 23 the last row is 22/4
            // = 5, so index 19 moves to 23 and is clamped to 22, and because 0 + 20 <= 22 the view
            // scrolls to 20.
            if (selectedIndex / columns < (count - 1) / columns) {
                selectedIndex += columns;
                if (selectedIndex >= count) {
                    selectedIndex = (byte) (count - 1);
                }

                if (scrollOffset + columns * rows <= selectedIndex) {
                    scrollOffset += columns * rows;
                }
            }
        } else if (key == 0) {
            if (selectedIndex % columns > 0) {
                --selectedIndex;
            }
        } else if (key == 2 && selectedIndex % columns < columns - 1 & selectedIndex < count - 1) {
            ++selectedIndex;
        }
    }

    /**
     * Backgrounds cover the first slotCount cells of the page but egg icons only the first count.
     * With count 0 no cell is highlighted and no cursor or name is drawn, while the stone tip is
     * still read at selectedIndex.
     */
    public static void drawOfferGrid(Graphics g, int count, int slotCount, String[] kindNames, byte[] stoneCounts) {
        int top = UiPanel.panelTop;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        // Cell (col, row) shows item col + row*columns + scrollOffset at x 33 + offsetX + col*22;
        // a column stops once that index reaches slotCount.
        for (int col = 0; col < getColumns(); ++col) {
            int cellIndex;
            for (int row = 0; row < getRows() && (cellIndex = col + row * getColumns() + scrollOffset) < slotCount; ++row) {
                boolean isSelected = cellIndex == getSelectedIndex();
                if (count <= 0) {
                    isSelected = false;
                }
                g.drawImage(isSelected ? DrawHelper.selectedCellImage() : DrawHelper.cellImage(),
                        33 + offsetX + col * 22 + 1, top + offsetY + row * 22 + 1, Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int col = 0; col < getColumns(); ++col) {
            for (int row = 0; row < getRows() && col + row * getColumns() + scrollOffset < count; ++row) {
                PetSprites.drawDanIcon(g, 33 + offsetX + col * 22 + 3, top + offsetY + row * 22 + 1);
            }
        }

        if (count > 0) {
            int realSelectedIndex = selectedIndex - scrollOffset;
            int x = 33 + offsetX + realSelectedIndex % columns * 22;
            int y = top + offsetY + realSelectedIndex / columns * 22;
            DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), x + 14, y + 12, 8192);
            // On the last visible row the label moves up 44 - 5 = 39 pixels, so that at y + 22 it
            // sits above the cursor cell instead of below the grid.
            if (realSelectedIndex / columns >= rows - 1) {
                y = y - 44 + 5;
            } else {
                y += 10;
            }

            StringBuffer sb = new StringBuffer();
            sb.append(kindNames[selectedIndex]);
            int nameDrawX = x + 14;
            int textWidth = DrawUtil.stringWidth(sb.toString(), g.getFont());
            int rightEdge = 33 + offsetX + columns * 22;
            // A label crossing the grid's right edge is shifted left to end on it: with offsetX 22
            // the edge is 33 + 22 + 88 = 143, so a 40-pixel name starting at 135 is drawn from
            // 103.
            if (nameDrawX + textWidth >= rightEdge) {
                nameDrawX = rightEdge - textWidth;
            }

            int lineHeight = g.getFont().getHeight();
            // A black box one pixel wider on each side goes under the white text so the name stays
            // readable over the icons.
            g.setColor(0);
            g.fillRect(nameDrawX - 1, y + 22 - 1, textWidth + 2,
                    lineHeight * 1 + 2);
            g.setColor(16777215);
            g.drawString(sb.toString(), nameDrawX, y + 22, Graphics.TOP | Graphics.LEFT);
        }

        if (count > 0) {
            if (scrollOffset > 0) {
                DrawHelper.drawUpArrow(g, 166, top + offsetY);
            }

            if (scrollOffset + rows * columns < count) {
                DrawHelper.drawDownArrow(g, 166, top + offsetY + rows * 22 - 7);
            }
        }

        int tipX = 33 + offsetX;
        int tipY = top + 153 - 15 - UiPanel.getLineHeight();
        StringBuffer sb;
        (sb = new StringBuffer()).append("需要");
        sb.append(stoneCounts[selectedIndex]);
        sb.append("个精炼石");
        g.setColor(16777215);
        g.drawString(sb.toString(), tipX, tipY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Only the first four cells get backgrounds, whatever count is. Icons, the mark and the cursor
     * cover the first count entries, with petDataList read for types 0 and 1 and itemInfoList for
     * the others, both at the same index. The label always sits below the cursor cell here.
     */
    public static void drawPetGrid(Graphics g, int count, byte[] types, PetData[] petDataList,
            ItemInfo[] itemInfoList) {
        int top = UiPanel.panelTop;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        for (int col = 0; col < getColumns(); ++col) {
            int cellIndex;
            for (int row = 0; row < getRows() && (cellIndex = col + row * getColumns() + scrollOffset) < 4; ++row) {
                boolean isSelected = cellIndex == getSelectedIndex();
                if (count <= 0) {
                    isSelected = false;
                }
                g.drawImage(isSelected ? DrawHelper.selectedCellImage() : DrawHelper.cellImage(),
                        33 + offsetX + col * 22 + 1, top + offsetY + row * 22 + 1, Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int col = 0; col < getColumns(); ++col) {
            int idx;
            for (int row = 0; row < getRows() && (idx = col + row * getColumns() + scrollOffset) < count; ++row) {
                byte type = types[idx];
                // Type 0 or 1 draws the egg icon and its name from petDataList. Any other type
                // uses the creature icon and itemInfoList.
                if (type != 0 && type != 1) {
                    PetSprites.drawChongwuIcon(g, 33 + offsetX + col * 22 + 1, top + offsetY + row * 22 + 0);
                } else {
                    PetSprites.drawDanIcon(g, 33 + offsetX + col * 22 + 3, top + offsetY + row * 22 + 1);
                }

                // findMarked is called once per drawn cell, and the matching cell gets the mark
                // anchored at its bottom-right, 20 pixels in.
                if (idx == BattleState.findMarked()) {
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    g.drawImage(DrawHelper.getMarkImage(), 33 + offsetX + col * 22 + 20,
                            top + offsetY + row * 22 + 20, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }
        }

        if (count > 0) {
            int selectedLocal = selectedIndex - scrollOffset;
            int x = 33 + offsetX + selectedLocal % columns * 22;
            int y = top + offsetY + selectedLocal / columns * 22 + 10;
            DrawUtil.drawSprite(g, DrawHelper.getCursorImage(), x + 14, y + 12, 8192);
            StringBuffer sb = new StringBuffer();
            byte type = types[selectedIndex];
            if (type != 0 && type != 1) {
                sb.append(itemInfoList[selectedIndex].name);
            } else {
                sb.append(petDataList[selectedIndex].name);
            }
            int nameDrawX = x + 14;
            int textWidth = DrawUtil.stringWidth(sb.toString(), g.getFont());
            int rightEdge = 33 + offsetX + columns * 22;
            if (nameDrawX + textWidth >= rightEdge) {
                nameDrawX = rightEdge - textWidth;
            }

            int lineHeight = g.getFont().getHeight();
            g.setColor(0);
            g.fillRect(nameDrawX - 1, y + 22 - 1, textWidth + 2, lineHeight + 2);
            g.setColor(16777215);
            g.drawString(sb.toString(), nameDrawX, y + 22, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Each field ends with a "/m" marker, and the extra marker after the form field leaves an
     * empty entry between the header and the stats.
     */
    public static StringBuffer describePet(PetData petData, byte type) {
        StringBuffer sb = new StringBuffer();
        sb.append("昵称:").append("/m");
        sb.append(petData.name).append("/m");
        sb.append("经验:").append(petData.exp).append("/").append(petData.maxExp).append("/m");
        sb.append("剩余喂养:").append(petData.feedsLeft).append("/m");
        sb.append("等级:").append(petData.rank).append("/m");
        sb.append("形态:").append("卵生").append("/m");
        sb.append("/m");
        // A type of 0 hides the stats. When the pet is locked, each stat shows its maximum
        // after a slash.
        if (type == 0) {
            sb.append("未鉴定状态,无法喂养");
        } else {
            sb.append("力量:").append(petData.strength);
            if (petData.locked) {
                sb.append("/").append(petData.maxStrength);
            }

            sb.append("/m");
            sb.append("敏捷:").append(petData.agility);
            if (petData.locked) {
                sb.append("/").append(petData.maxAgility);
            }

            sb.append("/m");
            sb.append("智力:").append(petData.intelligence);
            if (petData.locked) {
                sb.append("/").append(petData.maxIntelligence);
            }
        }

        return sb;
    }

    public static StringBuffer describeCreature(ItemInfo creature) {
        StringBuffer sb = new StringBuffer();
        sb.append("昵称:").append("/m");
        sb.append(creature.name).append("/m");
        sb.append("经验:").append(creature.exp).append("/").append(creature.maxExp).append("/m");
        sb.append("等级:").append(creature.level).append("/m");
        sb.append("形态:").append("成熟").append("/m");
        sb.append("/m");
        sb.append("技能:");
        // A skillId of 0 or less shows the no-skill text; any other id is looked up as a template
        // through Dialog2.getSkill.
        if (creature.skillId <= 0) {
            sb.append("无");
        } else {
            ItemInfo2 skillTemplate = Dialog2.getSkill(creature.skillId);
            String skill = skillTemplate.name;
            sb.append(skill);
        }

        sb.append("/m");
        sb.append("物攻:").append(creature.physicalAttack).append("/m");
        sb.append("魔攻:").append(creature.magicAttack).append("/m");
        sb.append("命中:").append(creature.hit).append("/m");
        sb.append("回避:").append(creature.dodge).append("/m");
        sb.append("生命值:").append(creature.hp).append("/m");
        sb.append("魔法值:").append(creature.mp).append("/m");
        sb.append("已转生次数:").append(creature.rebirths);
        return sb;
    }
}
