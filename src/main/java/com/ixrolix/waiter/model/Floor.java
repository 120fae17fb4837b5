/*
 * Turns the "dineDetails" array of a tables response into floors, each holding the tables listed
 * under its "tables" key, in response order. Missing string keys come through as empty strings and
 * missing flags as false, because every read uses the opt accessors.
 */
package com.ixrolix.waiter.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A floor and its tables, as built from the dine-in tables response.
 */
public class Floor implements Serializable {
    /**
     * The Expose marks only take effect when Gson is built to exclude unmarked fields; the parser
     * below fills floors through setters and does not rely on them.
     */
    @Expose
    private String floorId;
    @Expose
    private String floorName;
    @Expose
    private List<Table> tableList;

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public List<Table> getTableList() {
        return tableList;
    }

    public void setTableList(List<Table> tableList) {
        this.tableList = tableList;
    }

    public static List<Floor> parseFloors(JSONObject response) {
        List<Floor> floorList = new ArrayList<>();
        // Reassigned for each floor inside the loop, so every floor gets its own list instead of
        // all floors sharing one.
        List<Table> tableList = null;
        JSONArray responseArray = response.optJSONArray("dineDetails");
        for (int i = 0; i < responseArray.length(); i++) {
            tableList = new ArrayList<>();
            JSONObject objects = responseArray.optJSONObject(i);
            Floor floor = new Floor();
            floor.setFloorId(objects.optString("floorId"));
            floor.setFloorName(objects.optString("floorName"));
            // A floor with an empty name, or with no floorName key, which optString turns into an
            // empty string, is shown as "Tables"; for example {"floorId":"7","floorName":""}
            // yields the name "Tables".
            if (floor.getFloorName().equalsIgnoreCase("")) {
                floor.setFloorName("Tables");
            }
            //----------Parsing Tables------------------
            JSONArray tableArray = objects.optJSONArray("tables");
            for (int j = 0; j < tableArray.length(); j++) {
                JSONObject tableobj = tableArray.optJSONObject(j);
                // Each table is built by copying the same-named keys one by one; a key absent from
                // the entry leaves an empty string or false in the table.
                Table table = new Table();
                table.setTableId(tableobj.optString("tableId"));
                table.setTableName(tableobj.optString("tableName"));
                table.setCapacity(tableobj.optString("capacity"));
                table.setTableNumber(tableobj.optString("tableNumber"));
                table.setReceiptPrinted(tableobj.optBoolean("receiptPrinted"));
                table.setWaiterName(tableobj.optString("waiterName"));
                table.setVehicleNum(tableobj.optString("vehicleNum"));
                table.setType(tableobj.optString("type"));
                table.setVirtual(tableobj.optBoolean("virtual"));
                table.setOpen(tableobj.optBoolean("open"));
                table.setOrdertype(tableobj.optString("ordertype"));
                tableList.add(table);
            }
            floor.setTableList(tableList);
            floorList.add(floor);
        }
        return floorList;
    }


}
