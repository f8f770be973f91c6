package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class HelpTest extends ServerTest {

    @Test
    void helpListsTheEntriesTheSenderMayUse() {
        CraftPlayer steve = console.join("Steve", false);
        CraftPlayer admin = console.join("Admin", true);
        console.chat("Steve", "/grave help");
        console.chat("Admin", "/grave help");

        // mcugrave.shop is everyone's by plugin.yml; reload and the admin entries are for ops.
        List<String> player = List.of("MCUGraves commands:", "/grave toggle - open grave settings",
                "/grave cost - show claim cost", "/grave list - list active graves",
                "/grave shop - open grave shop");
        assertEquals(player, steve.getMessages());
        assertEquals(List.of("/grave reload - reload config", "/grave cleanup - remove orphan holograms",
                "/grave clear - remove all graves"), admin.getMessages().subList(5, 8));
    }
}
