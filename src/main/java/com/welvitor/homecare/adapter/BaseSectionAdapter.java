/*
 * Lays out mlist as a three-column grid in which each section starts on a fresh row. initialList
 * inserts blank cells and fills lookup maps keyed by grid position. Subclasses read those maps
 * through getRealPosition and the getters, so initialList has to run again after mlist changes.
 */
package com.welvitor.homecare.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;

import com.welvitor.homecare.entity.PhoneImageListData;

import java.util.ArrayList;

public abstract class BaseSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<PhoneImageListData> mlist = new ArrayList<>();
    public final SparseIntArray space_list = new SparseIntArray();//[位置,该位置之前的空格数]
    public final SparseIntArray empty_list =new SparseIntArray();//集合为每日末尾补齐的空格
    public final SparseIntArray section_list = new SparseIntArray();//[位置,该section所在行的开始位置]
    public final SparseIntArray head_list = new SparseIntArray();//[位置,该日期头所在行的开始位置]

    public void clearList() {
        space_list.clear();
        empty_list.clear();
        section_list.clear();
        head_list.clear();
    }

    public SparseIntArray getHead_list() {
        return head_list;
    }

    /**
     * Subtracts the blanks that come before a grid cell to get its mlist index. SparseIntArray
     * returns 0 for an unknown key, so such a cell maps to itself. A blank cell maps to the item
     * just before it.
     */
    public int getRealPosition(int position) {
        return position - space_list.get(position);
    }

    public SparseIntArray getSection_list() {
        return section_list;
    }

    public void initialList() {
        clearList();
        int space_num = 0;
        int count = 0;
        for (int i = 0; i < mlist.size(); i++) {
            if (i > 0 && mlist.get(i).getSection() != mlist.get(i - 1).getSection()) {
                // Pads the last row of the section that just ended. Example: the section has 4
                // items, so count is 4 and num is 2. Blanks go at grid 4 and 5, and item 4 lands
                // at grid 6. A num of 3 means the row was already full.
                int num = 3 - (count % 3);
                int p = i + space_num;
                if (num != 3) {
                    for (int j = 0; j < num; j++){
                        empty_list.append(p + j, ++space_num);
                        space_list.append(p + j, space_num);
                    }
                    space_list.append(i + space_num,space_num);
                } else {
                    space_list.append(p,space_num);
                }
                count = 1;
            } else {
                count += 1;
                space_list.append(i + space_num, space_num);
            }
        }
        // Pads the final row so the grid size is a multiple of three. This relies on the
        // space_list keys running contiguously from 0.
        int left =space_list.size() % 3;
        if(left!=0){
            for(int i=0;i<3-left;i++){
                int max = space_list.size();
                empty_list.append(max, space_list.get(max - 1) + 1);
                space_list.append(max, space_list.get(max - 1) + 1);
            }
        }
        // A row start is always a real item, so comparing it with the previous item shows whether
        // the row opens a new section or a new date. The date is the text before the first space.
        // All three cells of such a row point to its first cell.
        for (int i = 0; i < space_list.size(); i += 3) {
            final int POSITION = getRealPosition(i);
            if (POSITION == 0 || mlist.get(POSITION).getSection() != mlist.get(POSITION - 1).getSection()) {
                for (int j = 0; j < 3; j++) {section_list.append(i + j, i);}
            }
            if (POSITION == 0 || !mlist.get(POSITION).getDetailTime().split(" ")[0].equals(mlist.get(POSITION - 1).getDetailTime().split(" ")[0]))
                for (int j = 0; j < 3; j++) {head_list.append(i + j, i);}
        }
    }
}
