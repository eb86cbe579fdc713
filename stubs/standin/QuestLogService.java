/*
 * Stand-in for the game's server, which we don't have; not the real server rebuilt. The quest log
 * job area (the user menu's 角色 -> 任务记录): the role's accepted tasks (0x2401 -> 0x2402), one
 * task's account with the kills counted so far (0x2403 -> 0x2404) and abandoning one (0x2405 ->
 * 0x2406, then the NPCs' new task marks). The tasks are TaskService's; a task done in a fight is
 * announced with 0x2407 there.
 */
package standin;

public final class QuestLogService implements Service {
    public boolean handle(Session s, Request r, Replies out) {
        if (r.slot != 0x2401 && r.slot != 0x2403 && r.slot != 0x2405) {
            return false;
        }
        Role role = s.role;
        if (role == null) {
            return true;
        }
        TaskService.Log log = TaskService.log(role);
        if (r.slot == 0x2401) {
            // 0x2402 (MessageHandler.applyQuestLog): u8 n, then per task i16 id, txt name, u8 1 done / 0 not
            Packet p = out.add(0x2402).u8(log.accepted.size());
            for (int id : log.accepted.keySet()) {
                TaskService.Task t = TaskService.task(id);
                p.i16(id).txt(t.name).u8(TaskService.isComplete(role, t) ? 1 : 0);
            }
        } else if (r.slot == 0x2403) {
            details(role, log, r.i16(), out);
        } else {
            int id = r.i16();
            boolean held = log.accepted.remove(id) != null;
            out.add(0x2406, held ? 0 : 1);
            if (held && role.mapId == World.TOWN) {
                out.add(Rewards.npcMarks(s.world, role));
            }
        }
        return true;
    }

    /**
     * 0x2404 (MessageHandler.applyQuestDetail): txt account, u8 n then n x (i16 monster, u8 killed),
     * u8 m then m x (i16 leader monster, u8 killed), u8 players of the other race killed.
     */
    private static void details(Role role, TaskService.Log log, int id, Replies out) {
        TaskService.Task t = TaskService.task(id);
        Integer kills = log.accepted.get(id);
        if (t == null || kills == null) {
            out.add(0x2404).txt("没有这个任务").u8(0).u8(0).u8(0);
            return;
        }
        String state = TaskService.isComplete(role, t) ? "(已完成)" : "";
        Packet p = out.add(0x2404).txt(t.intro + state);
        if (t.monster >= 0) {
            p.u8(1).i16(t.monster).u8(kills);
        } else {
            p.u8(0);
        }
        p.u8(0).u8(0);
    }
}
