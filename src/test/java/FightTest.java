/*
 * Exercises combat pieces one call at a time on a freshly started level 1 with the loop stopped.
 * The pieces are Enemy.update and takeHit, Trap.update for hero and guard shots, the falling shot
 * stack and its pickups, and Effect spawners, explosions and jump pads. Each test builds its own
 * Enemy, Trap or Effect, updates it against the shared GameLoop, and checks positions, modes,
 * health and map cells in layer2. The @Before hook fixes the hero, camera, frame counter and
 * random source, so each run gives the same numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class FightTest extends GameTestBase {

    @Before
    public void level() throws Exception {
        // Restarts level 1 and clears whatever effects it started with, so only effects a test
        // adds take part.
        freshLevel();
        game.effects.removeAllElements();
        putHero(2, 20);
        GameLoop.cameraX = 16;
        GameLoop.cameraY = 16;
        GameLoop.frameCount = 0;
        // the guards' dice never come up, so they shoot only from close by
        game.random = new Random() {
            // Only nextInt() is overridden; other Random methods keep their normal output.
            public int nextInt() {
                return 0;
            }
        };
    }

    /**
     * Calls only this guard's own update, without painting or the rest of a loop pass.
     */
    private static void update(Enemy guard, int times) {
        for (int i = 0; i < times; i++) {
            guard.update(game);
        }
    }

    /**
     * Adds the shot to heroShots, the list a guard shot is checked against when a hero shot meets
     * it.
     */
    private static Trap shot(int x, int y, int kind, int velocity) {
        Trap shot = new Trap(x, y, kind, velocity, 0);
        game.heroShots.addElement(shot);
        return shot;
    }

    /**
     * Linear search of the current effects by type.
     */
    static boolean hasEffect(int type) {
        for (int i = 0; i < game.effects.size(); i++) {
            if (((Effect) game.effects.elementAt(i)).type == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aShotBreaksADamageableBlockAndTheGameGoesOn() throws Exception {
        // Level 1 starts with 45 in slot 3 of this cell; one Fire from column 6 sets it to 0, puts
        // -1 in slot 0 and adds an effect of type 1001.
        assertEquals(45, GameLoop.layer2[7][12][3]);
        putHero(6, 12);
        tap(key(Canvas.FIRE));
        step();
        assertEquals(0, GameLoop.layer2[7][12][3]);
        assertEquals(-1, GameLoop.layer2[7][12][0]);
        assertTrue(hasEffect(1001));
        // Five more passes later the state is still 1, the value freshLevel sets for play.
        steps(5);
        assertEquals(1, game.state);
    }

    @Test
    public void guardsPatrolPauseAndTurnAndWallsStopThem() throws Exception {
        // Four updates of 4 pixels each take the guard from 64 to 80, where it waits in mode 100.
        // Ten updates later it is in mode 1, and the next update moves it back 4 to 76.
        Enemy guard = new Enemy(64, 72, 0, 1);
        update(guard, 4);
        assertEquals(80, guard.posX);
        assertEquals(100, guard.mode);
        assertEquals(4, guard.alertState);
        update(guard, 5);
        assertEquals(80, guard.posX);
        assertEquals(0, guard.alertState);
        update(guard, 5);
        assertEquals(1, guard.mode);
        update(guard, 1);
        assertEquals(76, guard.posX);

        // From x 296 on row 20 the step is blocked, so posX stays the same.
        Enemy walled = new Enemy(296, 328, 0, 5);
        update(walled, 1);
        assertEquals(296, walled.posX);
    }

    @Test
    public void guardsSpotChaseAndShootThenGoHomeWhenTheHeroLeaves() throws Exception {
        // With the hero on the guard's row at x 96, one update puts the guard in mode 2 with
        // alertState 2. Ten more move it past 68 and leave a kind 4 shot last in enemyShots.
        Enemy guard = new Enemy(64, 72, 0, 5);
        putHero(6, 4);
        update(guard, 1);
        assertEquals(2, guard.mode);
        assertEquals(2, guard.alertState);
        update(guard, 10);
        assertTrue(guard.posX > 68);
        assertEquals(4, ((Trap) game.enemyShots.lastElement()).kind);

        // With the hero moved down to row 8, the guard switches to mode 4 with alertState 1 and
        // walks back until mode 0 at its start x 64; the loop allows 30 updates.
        putHero(6, 8);
        update(guard, 1);
        assertEquals(4, guard.mode);
        assertEquals(1, guard.alertState);
        for (int i = 0; i < 30 && guard.mode != 0; i++) {
            update(guard, 1);
        }
        assertEquals(0, guard.mode);
        assertEquals(64, guard.posX);

        // off camera a returning guard jumps home and a runner is dropped
        Enemy runner = new Enemy(200, 72, 2, 0);
        game.enemies.addElement(runner);
        // Both guards start in returning mode 4, with cameraX 400 placing them off camera.
        guard.posX = 100;
        guard.mode = 4;
        runner.mode = 4;
        GameLoop.cameraX = 400;
        update(guard, 1);
        update(runner, 1);
        assertEquals(0, guard.mode);
        assertEquals(0, guard.cooldown);
        assertFalse(game.enemies.contains(runner));
    }

    @Test
    public void kindOneGuardsLaunchRunnersWhileChasing() throws Exception {
        // A kind 1 guard already in mode 2 adds a kind 2 runner to game.enemies, itself in mode 2,
        // at x 48, 16 left of the guard.
        Enemy guard = new Enemy(64, 72, 1, 5);
        guard.mode = 2;
        putHero(9, 4);
        update(guard, 1);
        Enemy runner = (Enemy) game.enemies.lastElement();
        assertEquals(2, runner.kind);
        assertEquals(2, runner.mode);
        assertEquals(48, runner.posX);
    }

    @Test
    public void hitsStunKnockBackAndKillAndGuardsComeBackHome() throws Exception {
        Enemy guard = new Enemy(96, 72, 0, 5);
        // takeHit(1, 16) drops health from 3 to 2, knocks the guard from 96 to 104 and stuns it.
        // It holds still for four updates and moves again, to 108, on the fifth.
        guard.takeHit(1, 16);
        assertTrue(guard.stunned);
        assertEquals(104, guard.posX);
        assertEquals(2, guard.health);
        update(guard, 4);
        assertEquals(104, guard.posX);
        update(guard, 1);
        assertFalse(guard.stunned);
        assertEquals(108, guard.posX);

        // A type 0 hit kills; the guard stays dead for 153 updates and is back on the 154th at x
        // 96 with health 3.
        guard.takeHit(0, 16);
        assertTrue(guard.dead);
        update(guard, 153);
        assertTrue(guard.dead);
        update(guard, 1);
        assertFalse(guard.dead);
        assertEquals(96, guard.posX);
        assertEquals(3, guard.health);

        // At x 16 on row 20 the knockback is blocked, so posX stays 16.
        Enemy blocked = new Enemy(16, 328, 0, 5);
        blocked.takeHit(1, 16);
        assertEquals(16, blocked.posX);

        // A runner hit with type 3 is gone from game.enemies within 24 updates.
        Enemy runner = new Enemy(96, 72, 2, 0);
        game.enemies.addElement(runner);
        runner.takeHit(3, 16);
        update(runner, 24);
        assertFalse(game.enemies.contains(runner));
    }

    @Test
    public void shotsHitLivingGuardsAndEndOnWallsMapEdgesOrTheirSecondUpdate() throws Exception {
        // The kind 0 shot fired from 64 at 16 a step is dead after its second update, and the
        // guard at 96 with it. A kind 1 shot fired the same way passes the now dead guard and is
        // still alive after three updates.
        Enemy guard = new Enemy(96, 72, 0, 5);
        game.enemies.addElement(guard);
        Trap first = shot(64, 72, 0, 16);
        first.update(game);
        assertFalse(first.dead);
        first.update(game);
        assertTrue(first.dead);
        assertTrue(guard.dead);
        Trap second = shot(64, 72, 1, 16);
        second.update(game);
        second.update(game);
        second.update(game);
        assertFalse(second.dead);

        // One update ends a shot at 288,328 heading into a wall, and one at x 32 moving -16 toward
        // the left map edge.
        Trap walled = shot(288, 328, 1, 16);
        walled.update(game);
        assertTrue(walled.dead);
        Trap edge = shot(32, 72, 1, -16);
        edge.update(game);
        assertTrue(edge.dead);
    }

    @Test
    public void guardShotsHurtTheHeroUnlessHisShotMeetsThem() throws Exception {
        // A kind 4 guard shot at x 80 on the hero's row reaches him in one update: hp falls from
        // 10 to 9 and hurt is set.
        putHero(6, 4);
        Trap hit = new Trap(80, 72, 4, 8, 0);
        hit.update(game);
        assertTrue(hit.dead);
        assertEquals(9, game.hero.hp);
        assertTrue(game.hero.hurt);

        // A hero shot in heroShots between the guard shot and the hero stops it, so the guard shot
        // dies and hp stays 9.
        Trap met = new Trap(40, 72, 4, 8, 0);
        shot(64, 72, 0, -16);
        met.update(game);
        assertTrue(met.dead);
        assertEquals(9, game.hero.hp);
    }

    @Test
    public void heavyShotsCostAStackThreeTicksAndALoneBlockLeavesTheFirstPickup() throws Exception {
        // Two kind 3 shots at 128,72: after the first, cell [9][3] still holds 15 and a 1001
        // effect appears. After the second it is 0, [9][4] holds 15 and Trap.stackLeft is 1.
        shot(128, 72, 3, 16).update(game);
        assertEquals(15, GameLoop.layer2[9][3][3]);
        assertTrue(hasEffect(1001));
        shot(128, 72, 3, 16).update(game);
        assertEquals(0, GameLoop.layer2[9][3][3]);
        assertEquals(15, GameLoop.layer2[9][4][3]);
        assertEquals(1, Trap.stackLeft);

        // With [9][3] emptied by hand, four kind 0 shots clear [9][4] and leave a type 1 pickup in
        // game.bonus.
        freshLevel();
        GameLoop.layer2[9][3][3] = 0;
        for (int i = 0; i < 4; i++) {
            shot(128, 72, 0, 16).update(game);
        }
        assertEquals(0, GameLoop.layer2[9][4][3]);
        assertEquals(1, game.bonus.type);
    }

    @Test
    public void pickupsOnlyRaiseTheWeaponAndResetItsAmmo() throws Exception {
        // A pickup 16 to the hero's right is not taken, so ammoOne stays 2. One 8 away is taken:
        // bonus becomes null, weapon 3 stays 3 because a type 1 pickup does not lower it, and
        // ammoOne resets to 15.
        game.hero.weapon = 3;
        game.hero.ammoOne = 2;
        game.bonus = new Effect(1, game.hero.posX + 16, game.hero.posY);
        game.bonus.update(game);
        assertEquals(2, game.hero.ammoOne);
        game.bonus = new Effect(1, game.hero.posX + 8, game.hero.posY);
        game.bonus.update(game);
        assertNull(game.bonus);
        assertEquals(3, game.hero.weapon);
        assertEquals(15, game.hero.ammoOne);
    }

    @Test
    public void spawnersBecomeGuardsAndExplosionsEndAfterFourUpdates() throws Exception {
        // One update turns the byte-built spawner into a kind 1 guard at 48,136 with patrolTime 20
        // and removes the spawner from effects. The type 1000 explosion is still there after three
        // updates and gone after the fourth.
        Effect spawner = new Effect(new byte[]{41, 3, 8, 5});
        Effect explosion = new Effect(1000, 64, 72);
        game.effects.addElement(spawner);
        game.effects.addElement(explosion);
        spawner.update(game);
        Enemy guard = (Enemy) game.enemies.lastElement();
        assertEquals(1, guard.kind);
        assertEquals(48, guard.posX);
        assertEquals(136, guard.posY);
        assertEquals(20, guard.patrolTime);
        assertFalse(game.effects.contains(spawner));
        for (int i = 0; i < 3; i++) {
            explosion.update(game);
        }
        assertTrue(game.effects.contains(explosion));
        explosion.update(game);
        assertFalse(game.effects.contains(explosion));

        // A type 21 pad does nothing with the hero at x 48. With him at x 96 it starts his jump
        // and its frame becomes 1.
        Effect pad = new Effect(new byte[]{21, 4, 12, 0});
        putHero(3, 12);
        pad.update(game);
        assertFalse(game.hero.jumping);
        game.hero.posX = 96;
        pad.update(game);
        assertTrue(game.hero.jumping);
        assertEquals(1, pad.frame);
    }
}
