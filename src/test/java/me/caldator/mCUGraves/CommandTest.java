/*
 * Tests the /grave subcommands as chat typed by joined players: the cost follows each player's own
 * claims, the list is limited to one's own graves, teleport accepts id prefixes, clear is for
 * admins, and tab completion follows permissions and config. graveAt makes one grave by moving a
 * player to x, 64, z, giving one diamond and killing them there. Replies are read with last or
 * from the player's full message list.
 */
package me.caldator.mCUGraves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.caldator.mCUGraves.model.Grave;

import org.bukkit.Material;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    private void graveAt(String name, int x, int z) {
        console.tp(name, at(x, 64, z));
        console.give(name, Material.DIAMOND, 1, -1, null);
        console.die(name, null);
    }

    @Test
    void costFollowsEachPlayersOwnClaims() {
        CraftPlayer steve = console.join("Steve", false);
        CraftPlayer alex = console.join("Alex", false);
        // Only Steve claims, so only his count rises.
        graveAt("Steve", 0, 0);
        console.money("Steve", 1000);
        console.click("Steve", at(0, 64, 0));
        console.chat("Steve", "/grave cost");
        console.chat("Alex", "/grave cost");
        assertEquals("Your next claim costs 1500.00 (claims so far: 1).", last(steve));
        assertEquals("Your next claim costs 1000.00 (claims so far: 0).", last(alex));
    }

    @Test
    void listShowsOnlyOwnGraves() {
        CraftPlayer steve = console.join("Steve", false);
        console.join("Alex", false);
        graveAt("Steve", 0, 0);
        graveAt("Steve", 5, 0);
        graveAt("Alex", 9, 0);
        console.chat("Steve", "/grave list");
        List<String> said = steve.getMessages();
        assertEquals("You have 2 grave(s):", said.get(0));
        // Graves come from a hash map, so their order is not fixed.
        assertEquals(Set.of("- Steve @ world,0,64,0", "- Steve @ world,5,64,0"),
                Set.copyOf(said.subList(1, said.size())));
    }

    @Test
    void tpIsOffByDefaultThenGoesToTheChosenGrave() {
        CraftPlayer steve = console.join("Steve", false);
        graveAt("Steve", 10, -3);
        // Teleport is off in the default config.
        console.chat("Steve", "/grave tp");
        assertEquals("Grave teleport is disabled.", last(steve));

        // Set on the live config, so it takes effect without a reload.
        plugin().getConfig().set("grave-tp.enabled", true);
        console.tp("Steve", at(0, 64, 0));
        console.chat("Steve", "/grave tp");
        assertEquals("Teleported to your grave.", last(steve));
        // The player lands on the block's centre, hence the half-block offsets.
        assertEquals(at(10, 64, -3).add(0.5, 0, 0.5), steve.getLocation());

        // With a second grave, a bare /grave tp lists both ids and leaves the player at 20,64,5,
        // where graveAt put them.
        graveAt("Steve", 20, 5);
        steve.getMessages().clear();
        console.chat("Steve", "/grave tp");
        String second = id(steve.getUniqueId(), 20);
        assertEquals(Set.of("You have several graves; use /grave tp <id>:",
                id(steve.getUniqueId(), 10) + " - world 10 64 -3", second + " - world 20 64 5"),
                Set.copyOf(steve.getMessages()));
        assertEquals(at(20, 64, 5), steve.getLocation());

        console.tp("Steve", at(0, 64, 0));
        // Five of the eight id characters are enough to pick the grave, so the id is matched by
        // prefix.
        console.chat("Steve", "/grave tp " + second.substring(0, 5));
        assertEquals(at(20, 64, 5).add(0.5, 0, 0.5), steve.getLocation());
        // A prefix that matches no grave is refused.
        console.chat("Steve", "/grave tp zzzz");
        assertEquals("No grave with that id.", last(steve));
    }

    @Test
    void clearRemovesEveryGraveForAdminsOnly() {
        CraftPlayer steve = console.join("Steve", false);
        CraftPlayer admin = console.join("Admin", true);
        graveAt("Steve", 0, 0);
        graveAt("Admin", 5, 0);
        console.chat("Steve", "/grave clear");
        assertEquals("No permission.", last(steve));
        assertEquals(2, graves().getActiveGraves().size());

        console.chat("Admin", "/grave clear");
        // Clear removes the graves of every owner, the admin's own included.
        assertEquals("Removed 2 grave(s).", last(admin));
        assertTrue(graves().getActiveGraves().isEmpty());
        assertEquals(Material.AIR, at(0, 64, 0).getBlock().getType());
        assertEquals(Material.AIR, at(5, 64, 0).getBlock().getType());
    }

    @Test
    void tabOffersOnlyPermittedSubcommands() {
        console.join("Steve", false);
        console.join("Admin", true);
        assertEquals(List.of("cost", "list", "shop", "toggle"), console.tab("Steve", "/grave "));
        // Admins also see reload, cleanup and clear, in this fixed order rather than sorted.
        assertEquals(List.of("reload", "cost", "list", "cleanup", "clear", "shop", "toggle"),
                console.tab("Admin", "/grave "));
        plugin().getConfig().set("grave-tp.enabled", true);
        // tp is offered only once grave-tp.enabled is true, and it comes last.
        assertEquals(List.of("cost", "list", "shop", "toggle", "tp"), console.tab("Steve", "/grave "));
    }

    /**
     * Finds the owner's grave at column x and returns the first eight characters of its UUID, the
     * short id that /grave tp prints.
     */
    private String id(UUID owner, int x) {
        return graves().getGraves(owner).stream().filter(g -> g.getLocationKey().getX() == x)
                .map(Grave::getId).findFirst().orElseThrow().toString().substring(0, 8);
    }
}
