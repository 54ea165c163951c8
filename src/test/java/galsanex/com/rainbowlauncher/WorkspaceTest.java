package galsanex.com.rainbowlauncher;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that floating icons rest on: bouncing off each edge, and the touch hit test.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {
    static WorkspaceItem item(float x, float y, float direction) {
        WorkspaceItem item = new WorkspaceItem(new AppDetails(), null, x, y, 10);
        item.direction = direction;
        return item;
    }

    /** Moves an item that stands past an edge of a 100 x 100 view and checks that it bounced back in. */
    static void assertBounce(float x, float y, float direction, float bounced) {
        WorkspaceItem item = item(x, y, direction);
        item.move(100, 100);
        assertEquals(bounced, item.direction, 0.001);
        assertTrue(item.x >= 0 && item.x <= 90 && item.y >= 0 && item.y <= 90);
    }

    @Test
    public void moveBouncesOffEachEdge() {
        SaveManager.velocity = 5;
        assertBounce(-3, 50, 0, 180);
        assertBounce(95, 50, 180, 0);
        assertBounce(50, -3, 90, 270);
        assertBounce(50, 95, 270, 90);
    }

    @Test
    public void touchDownPicksTopmostIconInsideItsEdges() {
        Workspace workspace = new Workspace(RuntimeEnvironment.getApplication());
        WorkspaceItem below = item(0, 0, 0);
        WorkspaceItem above = item(5, 5, 0);
        workspace.items.add(below);
        workspace.items.add(above);
        assertSame(above, workspace.onTouchDown(8, 8));
        assertTrue(above.grabbing);
        assertSame(below, workspace.onTouchDown(3, 3));
        assertNull(workspace.onTouchDown(15, 8));
        assertNull(workspace.onTouchDown(0, 3));
        assertNull(workspace.onTouchDown(50, 50));
    }
}
