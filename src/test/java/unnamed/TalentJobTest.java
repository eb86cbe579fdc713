package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Item;
import standin.PetService;
import standin.Role;

/**
 * The role talent (角色 menu 神赋, PetStatsScreen): opening it asks the server (0x1526), whose
 * answer (0x1527) the list shows: the talent from the level, the worn items' refining and quality,
 * the worn pet and the guild title, and their sum.
 */
public class TalentJobTest {
    @Test
    public void showsTheTalentTheServerCounts() {
        Client.village();
        int[] expected = Client.onServer(w -> {
            Role role = Client.role();
            // Starts at -1 for "no worn item yet"; the minimum runs over worn items outside slot
            // 8, and Math.max turns an empty set into 0.
            int refine = -1;
            int quality = 0;
            for (int i = 0; i < role.equipment.length; i++) {
                Item it = role.equipment[i];
                if (it != null && i != 8) {
                    refine = refine < 0 ? it.enhance : Math.min(refine, it.enhance);
                    quality += it.grade;
                }
            }
            int pet = 0;
            for (PetService.Pet p : PetService.pets(role)) {
                // The last equipped pet in the list gives its level; with none equipped it stays
                // 0.
                pet = p.equipped ? p.level : pet;
            }
            return new int[] {role.level, Math.max(refine, 0), quality, pet, role.guildRank};
        });
        RoleMenus.roleMenu(RoleMenus.TALENT, 24);
        Object screen = Client.get(ScreenManager.getInstance(), "talentScreen");
        // State 1 means the server's answer is in.
        RoleMenus.awaitState(screen, "state", 1);
        int total = expected[0] + expected[1] + expected[2] + expected[3] + expected[4];
        // The list must match exactly; e.g. level 10, refine 2, quality 5, pet 3, title 0 read
        // "角色神赋：20级别获得+10...".
        assertEquals("角色神赋：" + total + "级别获得+" + expected[0] + "精炼最小+" + expected[1] + "装备品质+"
                + expected[2] + "宠物获得+" + expected[3] + "帮会头衔+" + expected[4], SystemMenu.list());
        Client.backToFieldMap();
    }
}
