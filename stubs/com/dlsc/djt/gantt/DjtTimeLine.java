/*
 * Stand-in for the Gantt chart library com.dlsc.djt (not served anywhere): the time axis of a
 * sheet, drawn as its header. It covers a time range from its first to its last time in units of
 * one day, each unit UNIT_WIDTH pixels wide, and converts between times, units and pixels.
 * Changing the range is reported as the bound property "timeRange".
 */
package com.dlsc.djt.gantt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JComponent;

public class DjtTimeLine extends JComponent {

    private static final long serialVersionUID = 1L;

    public static final String PROP_TIME_RANGE = "timeRange";

    /**
     * Länge einer Zeiteinheit: ein Tag.
     */
    static final long UNIT_MILLIS = 24L * 60 * 60 * 1000;

    static final int UNIT_WIDTH = 24;

    private Calendar moFirstTime;

    private Calendar moLastTime;

    /**
     * Zeitachse von einer Woche vor bis drei Monate nach dem heutigen Tag.
     */
    public DjtTimeLine() {
        Calendar loFirst = Calendar.getInstance();
        loFirst.set(Calendar.HOUR_OF_DAY, 0);
        loFirst.set(Calendar.MINUTE, 0);
        loFirst.set(Calendar.SECOND, 0);
        loFirst.set(Calendar.MILLISECOND, 0);
        loFirst.add(Calendar.DAY_OF_MONTH, -7);
        Calendar loLast = (Calendar) loFirst.clone();
        loLast.add(Calendar.MONTH, 3);
        moFirstTime = loFirst;
        moLastTime = loLast;
        setOpaque(true);
        setBackground(new Color(238, 238, 238));
        setFont(new Font("Dialog", Font.PLAIN, 10));
    }

    public Calendar getFirstTime() {
        return (Calendar) moFirstTime.clone();
    }

    public Calendar getLastTime() {
        return (Calendar) moLastTime.clone();
    }

    public void setTimeRange(Calendar poFirst, Calendar poLast) {
        moFirstTime = (Calendar) poFirst.clone();
        moLastTime = (Calendar) poLast.clone();
        revalidate();
        repaint();
        firePropertyChange(PROP_TIME_RANGE, null, moFirstTime);
    }

    /**
     * Nummer der Zeiteinheit, in die poTime fällt (0 = die Einheit der ersten Zeit).
     */
    public long getTimeUnit(Calendar poTime) {
        return Math.floorDiv(poTime.getTimeInMillis() - moFirstTime.getTimeInMillis(), UNIT_MILLIS);
    }

    /**
     * Erste Pixelspalte der Einheit.
     */
    public int getTimeUnitStart(long plUnit) {
        return (int) (plUnit * UNIT_WIDTH);
    }

    /**
     * Letzte Pixelspalte der Einheit.
     */
    public int getTimeUnitEnd(long plUnit) {
        return (int) ((plUnit + 1) * UNIT_WIDTH) - 1;
    }

    /**
     * Genaue Zeit an der Pixelspalte piX.
     */
    public Calendar getExactTimeAt(int piX) {
        Calendar loTime = (Calendar) moFirstTime.clone();
        loTime.setTimeInMillis(moFirstTime.getTimeInMillis() + (long) piX * UNIT_MILLIS / UNIT_WIDTH);
        return loTime;
    }

    /**
     * Pixelspalte der Zeit plMillis.
     */
    int getX(long plMillis) {
        return (int) Math.floorDiv((plMillis - moFirstTime.getTimeInMillis()) * UNIT_WIDTH, UNIT_MILLIS);
    }

    int getAxisWidth() {
        return Math.max(0, getX(moLastTime.getTimeInMillis()));
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(getAxisWidth(), 36);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle loClip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(loClip.x, loClip.y, loClip.width, loClip.height);
        g.setFont(getFont());
        SimpleDateFormat loMonth = new SimpleDateFormat("MMMM yyyy");
        long llUnits = getTimeUnit(moLastTime);
        Calendar loDay = (Calendar) moFirstTime.clone();
        for (long u = 0; u < llUnits; u++) {
            loDay.setTimeInMillis(moFirstTime.getTimeInMillis() + u * UNIT_MILLIS);
            int liX = getTimeUnitStart(u);
            int liDayOfMonth = loDay.get(Calendar.DAY_OF_MONTH);
            if (liDayOfMonth == 1 || u == 0) {
                g.setColor(Color.black);
                g.drawString(loMonth.format(loDay.getTime()), liX + 3, 13);
                g.setColor(Color.gray);
                g.drawLine(liX, 0, liX, 17);
            }
            int liDow = loDay.get(Calendar.DAY_OF_WEEK);
            g.setColor(liDow == Calendar.SATURDAY || liDow == Calendar.SUNDAY ? new Color(160, 0, 0) : Color.black);
            String lstrDay = String.valueOf(liDayOfMonth);
            g.drawString(lstrDay, liX + (UNIT_WIDTH - g.getFontMetrics().stringWidth(lstrDay)) / 2, 31);
            g.setColor(Color.lightGray);
            g.drawLine(liX, 19, liX, 35);
        }
        g.setColor(Color.gray);
        g.drawLine(0, 18, getWidth(), 18);
        g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
    }
}
