/*
 * Chooses a top-left point for a window of a given size inside a bounding rectangle so that it
 * covers the registered obstacles as little as possible. Obstacles are clipped to the bounds when
 * added. findPlacement builds candidate x and y values from the edges of the bounds and of every
 * obstacle, scores each x, y pair by total overlap area through RectBounds, and keeps the
 * cheapest. With no obstacles the size is centred instead.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

public final class PlacementFinder {

    private final RectBounds bounds;
    private final Collection<RectBounds> obstacles = new ArrayList<>();

    public PlacementFinder(@NotNull Rectangle bounds) {
        this.bounds = new RectBounds(bounds);
    }

    public void addObstacle(@NotNull Rectangle bounds) {
        // Obstacles are stored clipped to the bounds; one lying wholly outside, or only touching
        // an edge, is dropped and never affects the cost.
        RectBounds intersection = this.bounds.intersect(new RectBounds(bounds));
        if (intersection == null) {
            return;
        }
        obstacles.add(intersection);
    }

    // Picks the candidate position whose area overlaps the obstacles least.
    public Point findPlacement(Point size) {
        Assertions.assertTrue(size.x > 0);
        Assertions.assertTrue(size.y > 0);

        // This early return happens before clamping, so an oversized window is centred at its full
        // size.
        if (obstacles.isEmpty()) {
            return ScaleUtil.centerPointIn(size, bounds.toRectangle());
        }

        // Clamping to the bounds guarantees maxX >= minX and maxY >= minY, so bounds.left and
        // bounds.top always become candidates.
        size = bounds.clampSize(size);

        Set<Integer> xCandidates = new HashSet<>();
        Set<Integer> yCandidates = new HashSet<>();

        // Candidates place the window flush with an edge; e.g. bounds 0..100, width 30, obstacle
        // 40..60 yields x values 0, 70, 40, 10, 60 and 30.
        collectCandidates(bounds, size, xCandidates, yCandidates);
        for (RectBounds obstacle : obstacles) {
            collectCandidates(obstacle, size, xCandidates, yCandidates);
        }

        List<Integer> sortedX = new ArrayList<>(xCandidates);
        List<Integer> sortedY = new ArrayList<>(yCandidates);
        Collections.sort(sortedX);
        Collections.sort(sortedY);

        // The starting best is the top-left corner of the bounds, which is itself a candidate, so
        // it is replaced only by a strictly cheaper position.
        int bestCost = Integer.MAX_VALUE;
        int bestX = bounds.left;
        int bestY = bounds.top;

        for (int y : sortedY) {
            for (int x : sortedX) {
                int cost = costAt(x, y, size);
                // Strict less-than over ascending y, then x, means ties resolve to the topmost,
                // then leftmost, candidate.
                if (cost < bestCost) {
                    bestCost = cost;
                    bestX = x;
                    bestY = y;
                }
            }
        }

        return new Point(bestX, bestY);
    }

    private void collectCandidates(RectBounds rect, Point size, Set xCandidates, Set yCandidates) {
        collectXCandidates(rect.left, size.x, xCandidates);
        collectXCandidates(rect.right, size.x, xCandidates);
        collectYCandidates(rect.top, size.y, yCandidates);
        collectYCandidates(rect.bottom, size.y, yCandidates);
    }

    private void collectXCandidates(int coord, int width, Set xCandidates) {
        int minX = bounds.left;
        // The largest x that keeps the window inside the bounds; candidates past it are discarded.
        int maxX = bounds.right - width;
        addIfInRange(coord, minX, maxX, xCandidates);
        // coord puts the window's left side on the edge, coord minus width puts its right side
        // there.
        addIfInRange(coord - width, minX, maxX, xCandidates);
    }

    private void collectYCandidates(int coord, int height, Set yCandidates) {
        int minY = bounds.top;
        int maxY = bounds.bottom - height;
        addIfInRange(coord, minY, maxY, yCandidates);
        addIfInRange(coord - height, minY, maxY, yCandidates);
    }

    private void addIfInRange(int value, int min, int max, Set output) {
        if (value >= min && value <= max) {
            output.add(value);
        }
    }

    /**
     * Sums overlap over all clipped obstacles, so a spot covering two obstacles costs both areas;
     * zero means no overlap.
     */
    private int costAt(int positionX, int positionY, Point size) {
        int cost = 0;
        for (RectBounds obstacle : obstacles) {
            cost += obstacle.overlapArea(positionX, positionY, size.x, size.y);
        }
        return cost;
    }
}
