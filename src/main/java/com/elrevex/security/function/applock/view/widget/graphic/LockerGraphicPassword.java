/*
 * Runs a 3x3 pattern lock whose cells carry the labels "1" to "9" and are registered in
 * onFinishInflate. A touch down resets the grid. Each move selects the unchecked cell under the
 * finger, plus any unchecked cells lying in a straight line from the previous one, and appends
 * their labels to the inherited buffer. Touch up passes the buffer to
 * changeListener.checkPassword, turns the checked cells to ERROR if the check fails, then
 * schedules a reset. dispatchDraw joins the selected cell centres, and the last cell to the
 * finger, using hitRectCache filled during hit testing.
 */
package com.elrevex.security.function.applock.view.widget.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrevex.security.R;
import com.elrevex.security.function.applock.view.widget.LockerBasePassword;

import java.util.ArrayList;
import java.util.List;

import unnamed.SkinManager;

public class LockerGraphicPassword extends LockerBasePassword {
    /**
     * Finger position while it is not over a new cell; drawn as the trailing line from the last
     * selected cell.
     */
    private Point inProgressPoint;
    private Paint linePaint;
    private Paint errorLinePaint;
    private List<LockerGraphicPasswordCellEX> cells;
    private List<LockerGraphicPasswordCellEX> selectedCells;
    /**
     * Picks the normal or error line paint; cleared by a failed check and set again on the next
     * move.
     */
    private boolean isPwdRight = true;
    /**
     * True between touch down and touch up, so the delayed reset cannot wipe a gesture in
     * progress.
     */
    private boolean touching = false;
    private boolean mLineAvailable = true;

    public LockerGraphicPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        selectedCells = new ArrayList<LockerGraphicPasswordCellEX>();
        cells = new ArrayList<LockerGraphicPasswordCellEX>();

        Drawable cellNormal = SkinManager.getInstance().getSkin().getCellNormal();
        Drawable cellChecked = SkinManager.getInstance().getSkin().getCellChecked();
        Drawable cellError = SkinManager.getInstance().getSkin().getCellError();
        linePaint = SkinManager.getInstance().getSkin().getLineColor();
        errorLinePaint = SkinManager.getInstance().getSkin().getErrorLineColor();

        View layout1 = findViewById(R.id.layout1);
        addCell(R.id.graphic1, "1", cellNormal, cellChecked, cellError, layout1);
        addCell(R.id.graphic2, "2", cellNormal, cellChecked, cellError, layout1);
        addCell(R.id.graphic3, "3", cellNormal, cellChecked, cellError, layout1);

        View layout2 = findViewById(R.id.layout2);
        addCell(R.id.graphic4, "4", cellNormal, cellChecked, cellError, layout2);
        addCell(R.id.graphic5, "5", cellNormal, cellChecked, cellError, layout2);
        addCell(R.id.graphic6, "6", cellNormal, cellChecked, cellError, layout2);

        View layout3 = findViewById(R.id.layout3);
        addCell(R.id.graphic7, "7", cellNormal, cellChecked, cellError, layout3);
        addCell(R.id.graphic8, "8", cellNormal, cellChecked, cellError, layout3);
        addCell(R.id.graphic9, "9", cellNormal, cellChecked, cellError, layout3);
    }

    /**
     * Checked cells are skipped, so a cell is selected at most once per gesture; coordinates are
     * in this view's space via the cell wrapper's getHitRect.
     */
    private LockerGraphicPasswordCellEX findUncheckedCell(int x, int y) {
        Rect rect = new Rect();
        for (LockerGraphicPasswordCellEX cell : cells) {
            if (cell.isChecked()) {
                continue;
            }
            cell.getHitRect(rect);
            if (rect.contains(x, y)) {
                return cell;
            }
        }
        return null;
    }

    private LockerGraphicPasswordCellEX findCell(int column, int row) {
        for (LockerGraphicPasswordCellEX cell : cells) {
            if (cell.matchesPosition(column, row)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Example: after "1" (column 0, row 0), moving onto "9" (column 2, row 2) gives diffs 2 and 2,
     * a diagonal, so step 1 adds column 1, row 1, which is "5", and the buffer grows "1", "5",
     * "9". Moving from "1" onto "6" (diffs 2 and 1) is no straight line, so no cell is added
     * between them.
     */
    private LockerGraphicPasswordCellEX selectCell(int x, int y) {
        LockerGraphicPasswordCellEX targetCell = findUncheckedCell(x, y);
        if (targetCell != null) {
            List<LockerGraphicPasswordCellEX> group = new ArrayList<LockerGraphicPasswordCellEX>();
            if (!selectedCells.isEmpty()) {
                // cells lying on a straight line between the last selected cell and the target are selected too
                LockerGraphicPasswordCellEX lastCell = selectedCells.get(selectedCells.size() - 1);
                int columnDiff = targetCell.column - lastCell.column;
                int rowDiff = targetCell.row - lastCell.row;
                int columnStep;
                if (columnDiff > 0) {
                    columnStep = 1;
                } else {
                    columnStep = -1;
                }
                int rowStep = -1;
                if (rowDiff > 0) {
                    rowStep = 1;
                }
                int step = 1;
                if (columnDiff == 0) {
                    for (; step < Math.abs(rowDiff); step++) {
                        group.add(findCell(lastCell.column, lastCell.row + step * rowStep));
                    }
                } else if (rowDiff == 0) {
                    for (; step < Math.abs(columnDiff); step++) {
                        group.add(findCell(lastCell.column + step * columnStep, lastCell.row));
                    }
                } else if (Math.abs(rowDiff) == Math.abs(columnDiff)) {
                    for (; step < Math.abs(columnDiff); step++) {
                        group.add(findCell(lastCell.column + step * columnStep, lastCell.row + step * rowStep));
                    }
                }
            }

            // Null entries and cells already checked are skipped, so no label enters the buffer
            // twice.
            for (LockerGraphicPasswordCellEX cell : group) {
                if (cell == null || cell.isChecked()) {
                    continue;
                }
                cell.setViewStatus(LockerGraphicPasswordCell.ViewStatus.CHECKED);
                selectedCells.add(cell);
                buffer.append(cell.getLabel());
            }

            // The target goes in after the intermediate cells, so the buffer follows the drawn
            // path.
            selectedCells.add(targetCell);
            targetCell.setViewStatus(LockerGraphicPasswordCell.ViewStatus.CHECKED);
            buffer.append(targetCell.getLabel());

        }

        return targetCell;
    }

    /**
     * The view must be a LockerGraphicPasswordCellEX; its setup derives the grid column and row
     * from the label.
     */
    public void addCell(int id, String label, Drawable cellNormal, Drawable cellChecked, Drawable cellError, View parent) {
        LockerGraphicPasswordCellEX cellEx = (LockerGraphicPasswordCellEX) findViewById(id);
        cellEx.setup(cellNormal, cellChecked, cellError, label, parent);
        cells.add(cellEx);
    }

    @Override
    public void onLockStateChanged(boolean isPwdRight) {
        if (isPwdRight) {
            //显示错误效果，等结束或者再次触摸放弃显示
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!touching) {
                        onLockStateChanged(false);
                    }
                }
            }, 800);
        } else {
            super.onLockStateChanged(isPwdRight);
            inProgressPoint = null;
            selectedCells.clear();
            for (LockerGraphicPasswordCellEX cellEx : cells) {
                cellEx.setViewStatus(LockerGraphicPasswordCell.ViewStatus.NOMARL);
            }

            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the lines sit on top of the cells; a single selected cell
        // draws nothing, not even the trailing line.
        super.dispatchDraw(canvas);
        if (mLineAvailable) {
            Paint paint;
            if (isPwdRight) {
                paint = linePaint;
            } else {
                paint = errorLinePaint;
            }

            LockerGraphicPasswordCellEX lastCell = null;
            if (selectedCells.size() > 1) {
                for (int i = 0; i < selectedCells.size() - 1; ++i) {
                    LockerGraphicPasswordCellEX c1 = selectedCells.get(i), c2 = selectedCells.get(i + 1);
                    canvas.drawLine(c1.hitRectCache.centerX(), c1.hitRectCache.centerY(), c2.hitRectCache.centerX(), c2.hitRectCache.centerY(), paint);
                    // Circles of half the stroke width round off each line end at the cell
                    // centres.
                    canvas.drawCircle(c1.hitRectCache.centerX(), c1.hitRectCache.centerY(), linePaint.getStrokeWidth() / 2, paint);
                    canvas.drawCircle(c2.hitRectCache.centerX(), c2.hitRectCache.centerY(), linePaint.getStrokeWidth() / 2, paint);
                    lastCell = c2;
                }
                if (inProgressPoint != null) {
                    canvas.drawLine(lastCell.hitRectCache.centerX(), lastCell.hitRectCache.centerY(), inProgressPoint.x, inProgressPoint.y, paint);
                }
            }
        }
    }

    /**
     * Always returns true, so this view receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                onLockStateChanged(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                inProgressPoint = null;
                // A missing listener counts as a failed check.
                if (changeListener == null || !changeListener.checkPassword(buffer.getText())) {
                    //失败
                    for (LockerGraphicPasswordCellEX cell : cells) {
                        if (cell.isChecked()) {
                            cell.setViewStatus(LockerGraphicPasswordCell.ViewStatus.ERROR);
                            isPwdRight = false;
                        }
                    }
                }
                onLockStateChanged(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move restores the normal line colour after a failed attempt.
                isPwdRight = true;
                int x = (int) event.getX();
                int y = (int) event.getY();
                // When the finger lands on a new cell, the trailing line is dropped until it moves
                // off again.
                if (selectCell(x, y) == null) {
                    inProgressPoint = new Point(x, y);
                } else {
                    inProgressPoint = null;
                }
        }

        // A redraw is requested after every event, including ones the switch ignores.
        postInvalidate();
        return true;
    }
}
