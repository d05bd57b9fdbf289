/*
 * Keeps a local SQLite store of projects, task types, timesheet entries with their timed details,
 * server-side tasks and key/value settings, all through the single `conn` field that `connect`
 * opens and every other method uses. Each `ot_time_sheet` row has a local `id` and a server
 * `time_sheet_id`, which stays 0 until a server id is written back. Its `syn_status` is set to
 * 'A', 'U' or 'D' by add, stop and offline delete. `updateTimesheetId` and `updateSyncStatus`
 * reset it to '', and `getSyncTasks`, `isEditAllow` and the web-delete methods select on it.
 * Detail rows point back to their entry through `ts_id` (the local id). Most failures are printed
 * or swallowed, so callers get -1, null, `true` or empty maps rather than exceptions. Several
 * methods return an open `ResultSet` for the caller to read and close.
 */
package OutputModel;

import OutputController.ProcessInterface;
import OutputController.ProjectEntry;
import OutputController.TaskType;

import Shared.TaskActivity;

import Task.TaskEntry;

import Timesheet.TimeDetails;
import Timesheet.TimesheetEntry;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class OutputDB {

	/**
	 * Null until `connect` succeeds; every method dereferences it, so `connect` has to run first.
	 * `connect` closes and replaces it.
	 */
	public Connection conn = null;

        /**
         * Each statement sits in its own try, so one failing CREATE does not stop the rest. `IF
         * NOT EXISTS` lets this run on every `connect`. Tables declared with ON CONFLICT REPLACE
         * turn a plain INSERT that repeats a unique key into delete-then-insert; `addTaskType`,
         * `addProjectTaskTypes` and `addTaskActivity` depend on this.
         */
        private void createTable() {
		// create ot_projects

		try {
                    // Created without `project_color`; that column comes only from the ALTER at
                    // the end of this method.
                    conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS ot_projects (project_id integer primary key,project_name text,user_role text"+ "," +"UNIQUE(project_id) ON CONFLICT REPLACE);");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// create ot_project_task_types

		try {
                    // The unique pair means re-adding the same project/type pair replaces its
                    // `is_billable` instead of duplicating it.
                    conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS ot_project_task_types (project_id integer, task_type_id integer, is_billable integer"
                            + "," + "UNIQUE(project_id, task_type_id) ON CONFLICT REPLACE);");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// create ot_task_types

		try {
                    // `task_type_id` is unique with REPLACE, so a repeated id overwrites name and
                    // billable flag.
                    conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS ot_task_types (task_type_id integer ,name text, is_billable integer"
                            + "," + "UNIQUE(task_type_id) ON CONFLICT REPLACE);");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// create ot_time_sheet

		try {
                    // `id` is the local AUTOINCREMENT key read back with max(id) after each
                    // insert. `hours` and `estimated_hours` are stored as text. `syn_status`
                    // defaults to '' when not given. Both last-updated columns receive long
                    // values; `getMaxServerUpdatedDateTime` reads `ser_last_updated_date` as epoch
                    // milliseconds.
                    conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS ot_time_sheet (id integer primary key autoincrement,time_sheet_id integer,task_type_id integer,project_id integer, project_task_id integer, entry_date text, hours text, estimated_hours text, notes text,is_billable integer, is_progress integer,invoice_id text,approval_status text, approved_by text, approved_date text, activity_name text, syn_status NOT NULL DEFAULT '', cli_last_updated_date integer, ser_last_updated_date integer, UNIQUE(id) ON CONFLICT REPLACE);");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// create ot_time_sheet_details

		try {
                    // `td_id` is an INTEGER PRIMARY KEY, so SQLite fills it when it is bound as
                    // NULL. `ts_id` holds the local `ot_time_sheet.id`, while `time_sheet_id`
                    // copies the server id known at insert time.
                    conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS ot_time_sheet_details (td_id integer primary key ,"
                            + "time_sheet_detail_id integer, ts_id integer , time_sheet_id integer , from_time text, to_time text , hours text, is_progress integer,UNIQUE(td_id) ON CONFLICT REPLACE);");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
				// create ot_task_activity

		try {
                    // Only `name` is unique, so inserting an activity whose name already exists
                    // replaces that row even when it belongs to another project.
                    conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS ot_task_activity (project_id integer,task_type_id integer,task_id integer "
                            + " ,name text, is_billable integer,task_number text,UNIQUE(name) ON CONFLICT REPLACE);");
		} catch (Exception e) {

			e.printStackTrace();
		}
                
                // create ot_settings
                
                try {
                   // No key here; `writeSetting` keeps one row per `type` by counting before it
                   // updates or inserts.
                   conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS ot_settings (type text, value text);");

		} catch (Exception e) {
		    e.printStackTrace();
                }

                try {
                    // `task_id` is unique with no conflict clause, so a repeated insert fails
                    // instead of replacing. `updateTasks` empties this table before inserting.
                    conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS ot_project_tasks (task_id integer unique, project_id integer, task_type_id integer, task_number integer, name text, description text, duration integer," +
                                                                        " task_status_id integer, start_date text, finish_date text, estimated_hours real," +
                                                                        " is_billable integer, is_closed integer, parent_task_id integer, notes text, worked_hours real," +
                                                                        " is_parent integer, has_comments integer, has_attachments integer, created_by integer, created_date text," +
                                                                        " task_priority integer, assignee_id integer)");
                } catch (Exception e) {
                }
                
                try {
                    // `addTaskStatus` inserts with OR IGNORE, so the first row stored for a status
                    // id is the one kept.
                    conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS ot_task_status (task_status_id integer unique, name text, text_color text,bg_color text)");
                } catch (Exception e) {
                }
                
                // fails silently once the column already exists
                try {
                    // The CREATE above has no `project_color`, so every database gets the column
                    // from this statement. `getProjectsFromDB` and `addProject` both read or write
                    // it.
                    conn.createStatement().executeUpdate("Alter table ot_projects add project_color NVARCHAR(40)");
                  } catch (Exception e) {
                    }
	}

	/**
	 * Adds one detail row under the local entry id and the server id, then stores the new `td_id`
	 * in `td.localDetailId`. `addTimesheet` and `startTimesheet` call it, and `editTimesheet`
	 * calls it for details not yet stored.
	 */
	public void insertTimeDetails(int localTimesheetId, int timeSheetId, TimeDetails td) {
		// Insert the record
				String insertQuery = "Insert into ot_time_sheet_details (td_id, time_sheet_detail_id, ts_id, time_sheet_id,"
						+ "from_time, to_time, hours, is_progress) values (?, ?, ?, ?, ?, ?, ?, ?)";

				PreparedStatement ps = null;
				PreparedStatement prep = null;
				ResultSet rs = null;

				try {
					ps = conn.prepareStatement(insertQuery);

					// Parameter 1 (`td_id`) is left unbound and goes in as NULL, so SQLite assigns
					// the row id. The max(td_id) query below reads it back.
					ps.setInt(2, td.timeSheetDetailId);
					ps.setInt(3, localTimesheetId);
					ps.setInt(4, timeSheetId);
					ps.setString(5, td.fromTime);
					ps.setString(6, td.toTime);
					ps.setString(7, td.hour);
					ps.setInt(8, td.isProgress);

					ps.execute();
					ps.close();
					
					//get max(td_id)
					
	
					  try {
						// A newly assigned row id is normally the largest, so max(td_id) right
						// after the insert gives the id of the row just added.
						prep = conn
								.prepareStatement("select max(td_id) from ot_time_sheet_details");
						rs = prep.executeQuery();
						// If this lookup fails, the empty catch leaves `td.localDetailId` with
						// whatever value it had before.
						td.localDetailId = rs.getInt(1);
						rs.close();
						prep.close();
	
					} catch (Exception e) {
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// `rs` and `prep` stay null when the inner lookup is never reached, and `ps`
					// is already closed. The empty catches absorb both cases.
					try {
						rs.close();
					} catch (Exception ex) {
					}
					try {
						prep.close();
					} catch (Exception ex) {
					}
					try {
						ps.close();
					} catch (Exception ex) {
					}
				}
	}

	public void connect(String dataPath) {
		// create a database connection
		if (conn != null) {
			// Closing first lets a second `connect` switch to a different data folder without
			// leaking the old handle.
			try {
				conn.close();
			} catch (Exception exe) {
			}
		}
		try {
			// Loads the SQLite JDBC driver class before `DriverManager` is asked for a
			// `jdbc:sqlite:` URL.
			Class.forName("org.sqlite.JDBC");
			// With `dataPath` "data", this gives "data/OT.db3" on systems whose separator is "/".
			// SQLite creates the file if it is absent.
			String dbPath = dataPath + File.separator + "OT.db3";
			conn = DriverManager.getConnection("jdbc:sqlite:" + dbPath);
			// The schema is checked on every connect; a failure anywhere in this try is only
			// printed.
			createTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getRunningTaskId() {
		PreparedStatement ps = null;
		// -1 is returned when the query or the read fails. If several rows are marked in progress,
		// only the first one read is reported.
		int localTimeSheetId = -1;
		ResultSet rs = null;

		try {

			// Selects the entry whose `is_progress` is 1, i.e. a running timer; `startTimesheet`
			// and `stopRunningTask` set and clear that flag.
			String query = "select id from ot_time_sheet where is_progress='1'";

			ps = conn.prepareStatement(query);
			rs = ps.executeQuery();

			// The aggregate-free query yields at most the first matching row's `id`.
			localTimeSheetId = rs.getInt(1);
		} catch (Exception e) {
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception e) {
			}
		}

		return localTimeSheetId;
	}

	/**
	 * `cdate` is compared as "yyyy-MM-dd" text. Rows need a matching project and task type,
	 * because inner joins drop unmatched rows. Rows marked 'D' are hidden. The returned set and
	 * its statement stay open for the caller, and null is returned on error.
	 */
	public ResultSet getTasksFromDB(String cdate) {
           
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String temp = format.format(date);
                
                // For a day other than today, only that day's entries that are not running are
                // listed.
                String progressQuery = " (a.entry_date = ? AND "+"a.is_progress!=1)";

                // When `cdate` equals today's date, running entries from any date are listed too,
                // so a timer started earlier stays visible.
                if (temp.trim().equalsIgnoreCase(cdate)) {
                progressQuery = " (a.entry_date = ? OR "+"a.is_progress=1)";
                }
                
		// Column order matters to index-based readers: the 20th column is the project name, the
		// 21st the task type name and the 22nd the project color.
		String query = "select a.id,a.time_sheet_id,a.task_type_id,a.project_id,a.project_task_id,a.entry_date,a.hours,a.estimated_hours,a.notes,a.is_billable,a.is_progress,a.invoice_id,a.approval_status,a.approved_by,a.approved_date,a.activity_name,a.syn_status,a.cli_last_updated_date,a.ser_last_updated_date,b.project_name,c.name,b.project_color from ot_time_sheet a,"
				+ "ot_projects b,ot_task_types c where "+progressQuery+" AND  a.project_id = b.project_id AND a.task_type_id = c.task_type_id AND a.syn_status != 'D' order by a.cli_last_updated_date desc";

		ResultSet rs = null;

		try {
			PreparedStatement ps = conn.prepareStatement(query);
			ps.setString(1, cdate);
			rs = ps.executeQuery();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The caller owns this set; the statement behind it is not closed here.
		return rs;
	}

        public String getSettingValue(String type)
        {
        String value = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
        ps = conn.prepareStatement("select value from ot_settings where type = ?");
        ps.setString(1, type);
        rs = ps.executeQuery();
        // Gives null when no row has this `type` or the query fails; with several rows, the first
        // one read wins.
        value = rs.getString("value");
        } catch (Exception e) {}
        finally {
        try {
        if (rs != null) {
        rs.close();
        }
        if (ps != null) {
        ps.close();
        }
        } catch (Exception e) {
        }
        }
        return value;
        }
	public ResultSet getTaskDetailsFromDB(int localTimeSheetId) {
		// `localTimeSheetId` is an int, so only digits and a sign end up in the SQL text. Details
		// come back ordered by their server detail id.
		String query = "select * from ot_time_sheet_details where ts_id = " + localTimeSheetId + " order by time_sheet_detail_id";
		ResultSet rs = null;

		try {
			PreparedStatement ps = conn.prepareStatement(query);
			rs = ps.executeQuery();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rs;
	}

	/**
	 * Maps `project_id` to a `ProjectEntry` holding name, color and role; the id is carried only
	 * as the map key. A row that fails to read is skipped, and a failing query gives an empty or
	 * partial map.
	 */
	public HashMap<Integer, ProjectEntry> getProjectsFromDB() {
		String query = "select * from ot_projects";
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, ProjectEntry> projectMap = new HashMap<Integer, ProjectEntry>();

		try {
			ps = conn.prepareStatement(query);
			rs = ps.executeQuery();

			while (rs.next()) {

				try {
					int projectId = rs.getInt("project_id");
					String projectName = rs.getString("project_name");
                                        String projectColor = rs.getString("project_color");
					String userRole = rs.getString("user_role");
                               
                                    // `project_color` exists only after the ALTER in
                                    // `createTable`; reading it before that would throw and skip
                                    // every row.
                                    ProjectEntry pjEntry = new ProjectEntry();
                                    pjEntry.name = projectName;
                                    pjEntry.color = projectColor;
                                    pjEntry.userRole = userRole;
                                    
				projectMap.put(projectId, pjEntry);

				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
                    // `rs` or `ps` can be null when the query failed; the empty catches absorb
                    // that.
                    try {rs.close();} catch(Exception ex){}
                    try {ps.close();} catch(Exception ex){}

                }
		return projectMap;
	}

	/**
	 * Maps `task_type_id` to a `TaskType` with name, id and billable flag. Errors are swallowed,
	 * so a failing query returns an empty map without any output.
	 */
	public HashMap<Integer, TaskType> getTaskTypesFromDB() {
		String query = "select * from ot_task_types";
                ResultSet rs = null;
                PreparedStatement ps = null;
		
		HashMap<Integer, TaskType> tTypeMap = new HashMap<Integer, TaskType>();

		try {
                    
			 ps = conn.prepareStatement(query);
			rs = ps.executeQuery();

			while (rs.next()) {

				try {
					int typeId = rs.getInt("task_type_id");
					String name = rs.getString("name");
					int isBillable = rs.getInt("is_billable");

					TaskType tType = new TaskType();
					tType.name = name;
					tType.id = typeId;
					tType.isBillable = isBillable;
					// A repeated `task_type_id` would overwrite the earlier entry, but the table's
					// unique key already keeps one row per id.
					tTypeMap.put(typeId, tType);

				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {
		} finally{
                    try {rs.close();} catch(Exception ex){}
                    try {ps.close();} catch(Exception ex){}
                }
		return tTypeMap;
	}

	/**
	 * Groups task type ids by project in first-seen order without repeats. Rows (5,1), (5,2),
	 * (5,1), (7,1) give {5:[1,2], 7:[1]}.
	 */
	public HashMap<Integer, ArrayList<Integer>> getProjectTaskTypeFromDB() {
		String query = "select * from ot_project_task_types";
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<Integer, ArrayList<Integer>> projectTaskMap = new HashMap<Integer, ArrayList<Integer>>();

		try {
			ps = conn.prepareStatement(query);
			rs = ps.executeQuery();

			while (rs.next()) {

				try {
					int projectId = rs.getInt("project_id");
					int typeId = rs.getInt("task_type_id");

					// assign project id, task type id

					if (projectTaskMap.containsKey(projectId)) {
						// The list is taken from the map and changed in place.
						ArrayList<Integer> alist = projectTaskMap
								.get(projectId);
                                                                // Skips a repeated type for the same project; the
                                                                // table's unique pair makes that rare, but the check
                                                                // keeps the list a set.
                                                                if(!alist.contains(typeId))
                                                                    {
						alist.add(typeId);

						projectTaskMap.put(projectId, alist);
                                                                    }
					} else {
						ArrayList<Integer> alist = new ArrayList<Integer>();
						alist.add(typeId);

						projectTaskMap.put(projectId, alist);
					}

				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {
		} finally{
                    try {rs.close();} catch(Exception ex){}
                    try {ps.close();} catch(Exception ex){}
                }

		return projectTaskMap;
	}

	// add time sheet

	public void addTimesheet(TimesheetEntry tsEntry) {
		// Insert the record
		String query = "Insert into ot_time_sheet (id, time_sheet_id, task_type_id, project_id,"
				+ "project_task_id, entry_date, hours, estimated_hours, notes, is_billable, is_progress, "
				+ "invoice_id,approval_status,approved_by,approved_date,activity_name,syn_status,cli_last_updated_date,"
				+ "ser_last_updated_date) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// Inserts the entry with status 'A', reads its new local id into
		// `tsEntry.localTimesheetId`, inserts every detail under that id, then rebuilds
		// `detailMap` keyed by the new detail ids.
		PreparedStatement prep = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			prep = conn.prepareStatement(query);

			// Parameter 1 (`id`) is left unbound so AUTOINCREMENT picks the local id.
			prep.setInt(2, tsEntry.timeSheetId);
			prep.setInt(3, tsEntry.taskTypeId);
			prep.setInt(4, tsEntry.projectId);
			prep.setInt(5, tsEntry.projectTaskId);
			prep.setString(6, tsEntry.entryDate);
			prep.setString(7, tsEntry.hour);
			prep.setString(8, tsEntry.estimateHour);
			prep.setString(9, tsEntry.notes);
			prep.setInt(10, tsEntry.isBillable);
			prep.setInt(11, tsEntry.isProgress);
			prep.setString(12, tsEntry.invoiceId);
			prep.setString(13, tsEntry.approval);
			prep.setString(14, tsEntry.approveBy);
			prep.setString(15, tsEntry.approvedDate);
			prep.setString(16, tsEntry.activityName);
			// New entries always start as 'A', so `getSyncTasks` picks them up until a sync clears
			// the flag.
			prep.setString(17, "A");
			// Client change time goes to `cli_last_updated_date` and `lastupdateddate` goes to the
			// server column.
			prep .setLong(18, tsEntry.clientLastUpdated);
			prep.setLong(19, tsEntry.lastupdateddate);

			prep.execute();

			prep.close();

                            /////get max(id)
                try {
                        // With AUTOINCREMENT the new row has the largest `id`, so max(id) is the
                        // id just assigned. If this read fails, `localTimesheetId` keeps its
                        // previous value.
                        ps = conn.prepareStatement("select max(id) from ot_time_sheet");
                        rs = ps.executeQuery();
                        tsEntry.localTimesheetId = rs.getInt(1);
                        rs.close();
                        ps.close();

                } catch (Exception e) {
                }

			// Details are collected in a list first because `detailMap` cannot be cleared and
			// refilled while it is being iterated.
			List<TimeDetails> timeDetails = new ArrayList<TimeDetails>(
					tsEntry.detailMap.size());

			Iterator<Map.Entry<Integer, TimeDetails>> it = tsEntry.detailMap
					.entrySet().iterator();

			while (it.hasNext()) {

				Map.Entry<Integer, TimeDetails> entry = it.next();

				TimeDetails td = entry.getValue();
				// Each call sets `td.localDetailId` to the row id just assigned.
				insertTimeDetails(tsEntry.localTimesheetId, tsEntry.timeSheetId, td);
				timeDetails.add(td);
			}

			// re-key the details by their new local ids
			if (!timeDetails.isEmpty()) {
				tsEntry.detailMap.clear();
				for (TimeDetails td : timeDetails) {

					tsEntry.detailMap.put(td.localDetailId, td);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// `rs` and `ps` may already be closed or still null; closing twice is harmless and the
			// catches absorb nulls.
			try {
				rs.close();
			} catch (Exception ex) {
			}
			try {
				prep.close();
			} catch (Exception ex) {
			}
			try {
				ps.close();
			} catch (Exception ex) {
			}
		}


	}

	// Editing is allowed only when the local timesheet is synced and was
	// last updated before the given time

	public boolean isEditAllow(long lastupdateddate, int localTimesheetId) {


		// Starts as true, so a failing query leaves editing allowed; only a successful count of 0
		// turns it off.
		boolean allow = true;

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// Editing needs the row to have status '' and a client change time strictly before
			// `lastupdateddate`. A row with time 1000 allows 2000 but not 500 or 1000. A row with
			// status 'U' never allows it.
			ps = conn
					.prepareStatement("select count(*) from ot_time_sheet where syn_status='' and cli_last_updated_date < ? and id = ?");

			ps.setLong(1, lastupdateddate);
			ps.setInt(2, localTimesheetId);

			rs = ps.executeQuery();

			int res = rs.getInt(1);

			// A count of zero covers both a missing row and a row that fails the status or time
			// test.
			if (res <= 0) {

				allow = false;
			}

		} catch (Exception e) {

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception exe) {

			}

			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception exe) {

			}
		}

		return allow;

	}

	public boolean isTimesheetExist(int localTimesheetId) {
		// True unless the query succeeds and finds no row, so errors read as "exists".
		boolean exist = true;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = conn
					.prepareStatement("select count(*) from ot_time_sheet where id = ?");
			ps.setInt(1, localTimesheetId);

			rs = ps.executeQuery();

			// `id` is the primary key, so the count is 0 or 1.
			int res = rs.getInt(1);

			if (res <= 0) {

				exist = false;
			}

		} catch (Exception e) {

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception exe) {

			}

			try {
				if (ps != null) {
					ps.close();
				}
			} catch (Exception exe) {

			}
		}

		return exist;

	}

	/**
	 * Writes every editable column of the entry by local id (not `time_sheet_id` or
	 * `approved_date`) and takes `syn_status` from the entry. It then reconciles details: stored
	 * details whose `td_id` is not a key of `detailMap` are deleted, existing ones are updated and
	 * unknown ones are inserted.
	 */
	public void editTimesheet(TimesheetEntry tsEntry) {
		// Update the record
		String query = "update ot_time_sheet set task_type_id = ?,project_id = ?,project_task_id = ?,"
				+ "entry_date = ?,hours = ?,estimated_hours = ?,notes = ?,is_billable = ?,"
				+ "is_progress = ?,invoice_id = ?,approval_status = ?,approved_by = ?,activity_name = ?,cli_last_updated_date = ?,"
				+ "syn_status = ?,ser_last_updated_date = ? where id = ?";

		PreparedStatement prep = null;

		try {
			prep = conn.prepareStatement(query);

			prep.setInt(1, tsEntry.taskTypeId);
			prep.setInt(2, tsEntry.projectId);
			prep.setInt(3, tsEntry.projectTaskId);
			prep.setString(4, tsEntry.entryDate);
			prep.setString(5, tsEntry.hour);
			prep.setString(6, tsEntry.estimateHour);
			prep.setString(7, tsEntry.notes);
			prep.setInt(8, tsEntry.isBillable);
			prep.setInt(9, tsEntry.isProgress);
			prep.setString(10, tsEntry.invoiceId);
			prep.setString(11, tsEntry.approval);
			prep.setString(12, tsEntry.approveBy);
			prep.setString(13, tsEntry.activityName);
			prep.setLong(14, tsEntry.clientLastUpdated);
			// The status comes from the caller here, unlike `addTimesheet`, which always writes
			// 'A'.
			prep.setString(15, tsEntry.syncStatus);
			prep .setLong(16, tsEntry.lastupdateddate);

			// The WHERE uses the local id, so `tsEntry.localTimesheetId` must already be set.
			prep.setInt(17, tsEntry.localTimesheetId);
			prep.execute();

			prep.close();
			
                        // delete the time sheet details that are no longer in the entry's detail map
                        
                                String detailIds = "";

				// The map keys are taken as the stored detail ids to keep.
				Iterator<Map.Entry<Integer, TimeDetails>> it = tsEntry.detailMap
						.entrySet().iterator();

				while (it.hasNext()) {

					Map.Entry<Integer, TimeDetails> entry = it.next();

					int localDetailId = entry.getKey();
					// Keys 41 and 42 build "41,42,", and the substring below drops the last comma
					// to give "41,42". Keys are ints, so only digits and minus signs reach the
					// SQL.
					detailIds = detailIds + localDetailId + ",";
				}

				// A non-empty map deletes this entry's other details. An empty map takes the else
				// branch and deletes all of them.
				if (!detailIds.trim().equals("")) {

					String temp = detailIds.substring(0,
							detailIds.length() - 1);

                                PreparedStatement psd = conn
                                    .prepareStatement("delete from ot_time_sheet_details where ts_id = ? AND td_id not in ("
                                                    + temp + ")");
                            try {
								psd.setInt(1, tsEntry.localTimesheetId);
                                psd.executeUpdate();

                                psd.close();
                            } catch (Exception ex) {
                            } finally {
                                try {
                                    psd.close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
				}
                                
                                else {
                                    
                                   PreparedStatement psd1 = null;
                                 
                                   try {
                                        // With no details left in the entry, every stored detail
                                        // of this local id is removed.
                                        psd1 = conn.prepareStatement("delete from ot_time_sheet_details where ts_id=?;");
                                        psd1.setInt(1, tsEntry.localTimesheetId);
                                        psd1.execute();
                                        
                                        psd1.close();
                                   } 
                                   catch (Exception e1) {
                                        e1.printStackTrace();
                                            try {
                                                psd1.close();
                                            } catch (SQLException ex) {
                                                Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                            e1.printStackTrace();

                                        }
                                }

				// The map is walked again after the deletions, so every detail still listed is
				// either updated or inserted.
				it = tsEntry.detailMap.entrySet().iterator();

				while (it.hasNext()) {

					Map.Entry<Integer, TimeDetails> entry = it.next();

					TimeDetails td = entry.getValue();

					// check whether td is already stored

					boolean avail = false;

					PreparedStatement ps = null;
					ResultSet rs = null;

					try {
						ps = conn
								.prepareStatement("select count(*) from ot_time_sheet_details where td_id = ?");

						// Existence is checked by `td.localDetailId`, not by the map key.
						ps.setInt(1, td.localDetailId);

						rs = ps.executeQuery();

						int res = rs.getInt(1);

						if (res >= 1) {

							 avail = true;
						}

					} catch (Exception e) {

					} finally {
						try {
							if (rs != null) {
								rs.close();
							}
						} catch (Exception exe) {

						}

						try {
							if (ps != null) {
								ps.close();
							}
						} catch (Exception exe) {

						}
					}

					// A stored detail is rewritten through `updateTSTimedetail`, which changes its
					// times, hours and progress but keeps its ids.
					if (avail) {
						// update the td

						updateTSTimedetail(td);

					}

					else {

						// A new detail is inserted under the local id and current server id, and
						// `td.localDetailId` receives its new row id.
						insertTimeDetails(tsEntry.localTimesheetId,
								tsEntry.timeSheetId, td);
					}
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				prep.close();
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Maps a server id to the local id, giving -1 when no row matches or the read fails. With
	 * duplicates, the first row read wins.
	 */
	public int getLocalTimesheetId(int timesheetId) {
		int localId = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn
					.prepareStatement("select id from ot_time_sheet where time_sheet_id = ?");

			ps.setInt(1, timesheetId);

			rs = ps.executeQuery();

			// Read by column name; an empty result leaves -1 through the catch.
			localId = rs.getInt("id");

		} catch (Exception e) {

		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
		}

		return localId;
	}

	/**
	 * Reverse of `getLocalTimesheetId`: local id to server id, or -1 when missing or on error.
	 */
	public int getTimesheetId(int localId) {
		int timesheetId = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = conn
					.prepareStatement("select time_sheet_id from ot_time_sheet where id = ?");

			ps.setInt(1, localId);

			rs = ps.executeQuery();

			// A row that has not received a server id returns its stored 0, not -1.
			timesheetId = rs.getInt("time_sheet_id");

		} catch (Exception e) {

		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
		}

		return timesheetId;
	}

	/**
	 * Records a server id for a local row, sets both change times to `updateTime` and resets
	 * `syn_status` to ''. This takes the row out of `getSyncTasks` and lets `isEditAllow` pass.
	 */
	public void updateTimesheetId(int timesheetId, long updateTime,
			int localId) {
		PreparedStatement prep = null;

		try {
			prep = conn
					.prepareStatement("update ot_time_sheet set time_sheet_id =?,cli_last_updated_date = ?,ser_last_updated_date = ?,"
							+ "syn_status = ? WHERE id = ?");
			prep.setInt(1, timesheetId);
			prep.setLong(2, updateTime);
			prep.setLong(3, updateTime);
			// '' is the status every other method treats as "nothing pending".
			prep.setString(4, "");
			prep.setInt(5, localId);

			prep.execute();

			prep.close();

		} catch (Exception e) {
			e.printStackTrace();
			// The statement may be closed here and again in finally; a second close has no effect.
			try {
				prep.close();
			} catch (SQLException ex) {
				Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
			}
		} finally {

			try {
				if (prep != null) {
					prep.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Changes only the server id, leaving status and change times as they were, unlike
	 * `updateTimesheetId`.
	 */
	public void updateServerTimesheetId(int timesheetId, int localId) {
		PreparedStatement prep = null;

		try {
			prep = conn
					.prepareStatement("update ot_time_sheet set time_sheet_id =? WHERE id = ?");

			prep.setInt(1, timesheetId);
			prep.setInt(2, localId);

			prep.execute();

			prep.close();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				prep.close();
			} catch (SQLException ex) {
				Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
			}
		} finally {

			try {
				if (prep != null) {
					prep.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	public void DeleteTimeSheetinOffline(int localTimesheetId) {

		int taskId = 0;
                PreparedStatement ps = null;
                
               
                  try {
                      
        // The int id is concatenated into the SQL; `LIMIT 1` reads a single server id.
        String query = "SELECT time_sheet_id FROM ot_time_sheet WHERE id="+localTimesheetId+" LIMIT 1";
		ps = conn.prepareStatement(query);
                ResultSet rs = ps.executeQuery();
                // `taskId` stays 0 when the row is missing or the read fails, which sends the code
                // down the local-removal branch.
                taskId = rs.getInt(1);
                  }
                  catch(Exception ex){}
                    finally{
                        try{
                        ps.close();
                        }
                        catch(Exception ex){}
                    }
        // never synced to the server: remove locally, otherwise mark as deleted
        if(taskId == 0){
            
                    PreparedStatement psd = null;

                    try {
                        // Details go first, matched by local `ts_id`, then the entry row itself by
                        // `id`.
                        psd = conn
                                .prepareStatement("delete from ot_time_sheet_details where ts_id = ?");

                        psd.setInt(1, localTimesheetId);

                        psd.executeUpdate();

                        psd.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            psd.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    PreparedStatement psd1 = null;

                    try {
                        psd1 = conn
                                .prepareStatement("delete from ot_time_sheet where id = ?");

                        psd1.setInt(1, localTimesheetId);

                        psd1.executeUpdate();

                        psd1.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            psd1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
        }
        else {
            // A row that has a server id is only flagged 'D'. `getTasksFromDB` hides it and
            // `getSyncTasks` still returns it.
            String sql = "update ot_time_sheet set syn_status = ? WHERE id = ?";
                        PreparedStatement prep = null;

                        try {
                            prep = conn.prepareStatement(sql);

                            // Any error here is swallowed, so a failed flag leaves the row visible
                            // and unchanged.
                            prep.setString(1,
                                    "D");
                            prep.setInt(2, localTimesheetId);

                            prep.execute();

                            prep.close();

                        } catch (Exception e) {
                        } finally {

                            try {
                                prep.close();
                            } catch (Exception ex) {
                            }
                        }
        }

	}

	/**
	 * Saves the entry's hours, progress, status and client time first, then appends the new detail
	 * under `tsEntry.localTimesheetId`, which must be set.
	 */
	public void startTimesheet(TimesheetEntry tsEntry, TimeDetails td) {

		// update sheet
		updateTSProgress(tsEntry);

		// insert the td
		insertTimeDetails(tsEntry.localTimesheetId, tsEntry.timeSheetId, td);

	}

	public void addProject(ProjectEntry pEntry) {
            // OR IGNORE overrides the table's REPLACE clause, so an existing project keeps its
            // stored name and role. Only the color is refreshed by the update below.
            String query = "Insert OR IGNORE into ot_projects (project_id, project_name, user_role, project_color) values (?, ?, ?, ?)";

            PreparedStatement prep = null;
            PreparedStatement prep1 = null;

            try {
                prep = conn.prepareStatement(query);
                prep.setInt(1, pEntry.id);
                prep.setString(2, pEntry.name);
                prep.setString(3, pEntry.userRole);
                prep.setString(4, pEntry.color);
                prep.execute();

                prep.close();
            } 
            catch (Exception e) {
                try {
                    prep.close();
                    e.printStackTrace();
                } catch (SQLException ex) {
                    Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                }
            } finally {
                try {
                    prep.close();
                } catch (Exception ex) {
                }
                
            }
            
            // an existing project keeps its row, so refresh its color
            try {
                // Runs even when the insert failed, so an existing project's color is still
                // refreshed.
                prep1 = conn .prepareStatement("update ot_projects set project_color = ? WHERE project_id = ?");
                                
                prep1.setString(1, pEntry.color);
                prep1.setInt(2, pEntry.id);
                prep1.execute();

                prep1.close();
                    
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    prep1.close();
                } catch (SQLException ex) {
                    Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                }
            } finally {
                try {
                    if (prep1 != null)
                        prep1.close();
                   } catch (Exception ex) {
                }
            }
	}

	public void addTaskType(TaskType type) {
		// A plain INSERT; the table's ON CONFLICT REPLACE turns a repeated `task_type_id` into an
		// overwrite.
		String query = "Insert into ot_task_types (task_type_id, name, is_billable) values (?, ?, ?)";

		PreparedStatement prep = null;

		try {
			prep = conn.prepareStatement(query);
			prep.setInt(1, type.id);
			prep.setString(2, type.name);
			prep.setInt(3, type.isBillable);

			prep.execute();

			prep.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				prep.close();
			} catch (Exception ex) {
			}

		}

	}

	/**
	 * A repeated project/type pair replaces the stored billable flag through the table's REPLACE
	 * clause.
	 */
	public void addProjectTaskTypes(int pid, int tid, int is_billable) {
		String query = "Insert into ot_project_task_types (project_id, task_type_id, is_billable) values (?, ?, ?)";

		PreparedStatement prep = null;

		try {
			prep = conn.prepareStatement(query);
			prep.setInt(1, pid);
			prep.setInt(2, tid);
                        prep.setInt(3, is_billable);
			prep.execute();

			prep.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				prep.close();
			} catch (SQLException ex) {
				Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
			}
		} finally {

			try {
				prep.close();
			} catch (Exception ex) {
			}

		}

	}

	/**
	 * Each element has to be a `JSONObject` whose `task_status_id` is a numeric string. The parse
	 * sits outside the try, so a missing or non-numeric id throws out of the method and the
	 * remaining statuses are not saved.
	 */
	public void addTaskStatus(JSONArray taskStatus) {
		for (Iterator it = taskStatus.iterator(); it.hasNext();) {
			JSONObject obj1 = (JSONObject) it.next();
                        // A JSON number instead of a string fails the `(String)` cast and throws
                        // the same way.
                        int statusId = Integer.parseInt((String) obj1.get("task_status_id"));
                        String statusName = (String) obj1.get("name");
                        String textColor = (String) obj1.get("text_color");
                        String bgColor = (String) obj1.get("bg_color");
              
                        // OR IGNORE keeps the first row for a status id, so later name or color
                        // changes for that id are not stored.
                        String query = "Insert OR IGNORE into ot_task_status (task_status_id, name, text_color,bg_color) values (?, ?, ?, ?)";
                        PreparedStatement prep = null;

                        try {
                            prep = conn.prepareStatement(query);
                            prep.setInt(1, statusId);
                            prep.setString(2, statusName);
                            prep.setString(3, textColor);
                            prep.setString(4, bgColor);
                            prep.execute();
                            prep.close();
                        } catch (Exception e) {
                        } finally {
                            try {
                                prep.close();
                            } catch (Exception ex) {
                            }

                        }

		}

	}

	public void addTaskActivity(TaskActivity activity, int projectId) {
		// `name` is unique with REPLACE, so an activity reusing an existing name overwrites that
		// row. Failures are not printed.
		String query = "Insert into ot_task_activity (project_id,task_id,name,is_billable,task_number,task_type_id) values (?, ?, ?, ?, ?,?)";

		PreparedStatement prep = null;

		try {
			prep = conn.prepareStatement(query);
			prep.setInt(1, projectId);
			prep.setInt(2, activity.getTaskId());
			prep.setString(3, activity.getName());
			prep.setInt(4, activity.getBillable());
			prep.setString(5, activity.getTaskNumber());
			prep.setInt(6, activity.getTaskTypeId());
			prep.execute();

			prep.close();
		} catch (Exception e) {
			try {
				prep.close();
			} catch (SQLException ex) {
				Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
			}
		} finally {

			try {
				prep.close();
			} catch (Exception ex) {
			}

		}

	}

	/**
	 * Removes one detail by its local row id.
	 */
	public void deleteTSTimedetail(int localDetailId) {
		PreparedStatement psd = null;

		try {
			psd = conn
					.prepareStatement("delete from ot_time_sheet_details where td_id = ?");

			psd.setInt(1, localDetailId);

			psd.executeUpdate();

			psd.close();
		} 
                 catch (Exception ex) {
                        ex.printStackTrace();
                 }
                 finally {
                        try {
                            psd.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
		
	}
	/**
	 * Removes every detail of one local entry, matched on `ts_id`.
	 */
	public void deleteTimesheetdetail(int localTimesheetId) {
		PreparedStatement psd = null;

		try {
			psd = conn
					.prepareStatement("delete from ot_time_sheet_details where ts_id = ?");

			psd.setInt(1, localTimesheetId);

			psd.executeUpdate();

			psd.close();
		} 
                 catch (Exception ex) {
                        ex.printStackTrace();
                 }
                 finally {
                        try {
                            psd.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
		
	}

	/**
	 * Matches on `td.localDetailId` and rewrites only times, hours and progress; the server detail
	 * id and entry links stay as stored.
	 */
	public void updateTSTimedetail(TimeDetails td) {
		String query = "update ot_time_sheet_details set from_time = ?,to_time = ?,hours = ?,"
				+ "is_progress = ? where td_id = ?";

		PreparedStatement prep = null;

		try {
			prep = conn.prepareStatement(query);

			prep.setString(1, td.fromTime);
			prep.setString(2, td.toTime);
			prep.setString(3, td.hour);
			prep.setInt(4, td.isProgress);
			prep.setInt(5, td.localDetailId);

			prep.execute();

			prep.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				prep.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Writes the running state of an entry by local id; `startTimesheet` calls it before adding
	 * the new detail.
	 */
	public void updateTSProgress(TimesheetEntry tsEntry) {
		String query = "update ot_time_sheet set hours = ?,is_progress = ?,syn_status = ?,cli_last_updated_date = ? where id = ?";

		PreparedStatement prep = null;

		try {
			prep = conn.prepareStatement(query);

			prep.setString(1, tsEntry.hour);
			prep.setInt(2, tsEntry.isProgress);
			prep.setString(3, tsEntry.syncStatus);
			prep.setLong(4, tsEntry.clientLastUpdated);
			prep.setInt(5, tsEntry.localTimesheetId);

			prep.execute();

			prep.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				prep.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Marks every added or updated entry as synced in one statement. Rows flagged 'D' are left
	 * flagged, so they stay hidden and stay in `getSyncTasks`.
	 */
	public void updateSyncStatus() {
		PreparedStatement prep = null;

		try {

			// Only 'A' and 'U' are matched, whatever rows the caller actually sent.
			prep = conn
					.prepareStatement("update ot_time_sheet set syn_status = '' where syn_status = 'A' OR syn_status = 'U'");
			prep.execute();

			prep.close();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				prep.close();
			} catch (SQLException ex) {
				Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
			}
		} finally {

			try {
				if (prep != null) {
					prep.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Finds the largest `cli_last_updated_date`, loads the entry carrying exactly that value
	 * together with its project and type names, splits the project name and attaches all its
	 * details. It returns null when anything fails before the entry is built. If several rows
	 * share the maximum, the first one read is used.
	 */
	public TimesheetEntry getLastModifiedTask(
			ProcessInterface processInstance, boolean isImport) {

		TimesheetEntry tsEntry = null;

		String query = "";
		String field = "";

		field = "cli_last_updated_date";

		// With `isImport`, today's entries are left out, so the most recent change from an earlier
		// date is returned.
		if (isImport) {

			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();

			String today = dateFormat.format(date);

			// Today's "yyyy-MM-dd" string is concatenated into the SQL and compared with
			// `entry_date` text.
			query = "SELECT MAX(cli_last_updated_date) FROM ot_time_sheet where entry_date != '"
					+ today + "';";

		} else {

			// Without `isImport`, the most recent change across all entries is used.
			query = "SELECT MAX(cli_last_updated_date) FROM ot_time_sheet";
		}

		ResultSet rsp = null;
		ResultSet rsp1 = null;
		ResultSet rsp2 = null;

		try {

			PreparedStatement ps = conn.prepareStatement(query);

			rsp = ps.executeQuery();

			// An empty table yields MAX of NULL, read as 0. The next query then finds a row only
			// if one stores 0.
			long n = rsp.getLong(1);

			ps.close();
			rsp.close();

			// `n` is a long, so it is concatenated as plain digits. The joins require a matching
			// project and task type, or no row is found and null is returned.
			String query1 = "select a.id,a.time_sheet_id,a.task_type_id,a.project_id,a.project_task_id,a.entry_date,a.hours,a.estimated_hours,a.notes,a.is_billable,a.is_progress,a.invoice_id,a.approval_status,a.approved_by,a.approved_date,a.activity_name,a.syn_status,a.cli_last_updated_date,a.ser_last_updated_date,b.project_name,c.name from ot_time_sheet a,"
					+ "ot_projects b,ot_task_types c where a."
					+ field
					+ " = "
					+ n
					+ " AND a.project_id = b.project_id AND a.task_type_id = c.task_type_id";
			
			PreparedStatement ps1 = conn.prepareStatement(query1);

			rsp1 = ps1.executeQuery();

			// The read fails when no row matched, and the catch leaves `tsEntry` null.
			int localtimesheetid = rsp1.getInt("id");
			int taskId = rsp1.getInt("time_sheet_id");
			String taskName = rsp1.getString("activity_name");
			String projectName = rsp1.getString("project_name");
			String projectCode = "";

			// Text before the first "-" becomes projectCode and the rest becomes the name.
			// "ABC - Website" gives code "ABC -" and name "Website"; "A-B-C" gives "A-" and "B-C",
			// and a name ending in "-" gives an empty name.
			if (projectName.contains("-")) {

				String[] spl = projectName.split("-", 2);

				projectName = spl[1].trim();
				projectCode = spl[0] + "-";
			}

			int taskTypeId = rsp1.getInt("task_type_id");
			String tasktypename = rsp1.getString("name");

			int projectId = rsp1.getInt("project_id");
			String notes = rsp1.getString("notes");
			String entryDate = rsp1.getString("entry_date");
			String hour = rsp1.getString("hours");

			int isBillable = rsp1.getInt("is_billable");
			int isProgress = rsp1.getInt("is_progress");
			String invoiceId = rsp1.getString("invoice_id");

			String approval = rsp1.getString("approval_status");
			String approveBy = rsp1.getString("approved_by");

			int projectTaskId = rsp1.getInt("project_task_id");
			long lastupdateddate = rsp1.getLong("ser_last_updated_date");

			// The entry is created only after the main row has been read, so a null result means
			// the row lookup failed.
			tsEntry = new TimesheetEntry(processInstance);


			tsEntry.localTimesheetId = localtimesheetid;

			tsEntry.timeSheetId = taskId;
			tsEntry.activityName = taskName;
			tsEntry.projectName = projectName;
			tsEntry.taskType = tasktypename;
			tsEntry.taskTypeId = taskTypeId;
			tsEntry.projectId = projectId;
			tsEntry.notes = notes;
			tsEntry.hour = hour;
			tsEntry.entryDate = entryDate;
			tsEntry.isBillable = isBillable;
			tsEntry.isProgress = isProgress;
			tsEntry.projectCode = projectCode;
			tsEntry.invoiceId = invoiceId;
			tsEntry.approval = approval;
			tsEntry.approveBy = approveBy;
			tsEntry.projectTaskId = projectTaskId;
			tsEntry.lastupdateddate = lastupdateddate;
			String estimateHour = "";

			// `estimated_hours` is read in its own try so a failure here keeps the entry with ""
			// instead of losing it.
			try {
				estimateHour = rsp1.getString("estimated_hours");
			} catch (SQLException ex) {
				Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
			}
			tsEntry.estimateHour = estimateHour;

			tsEntry.convertHour();

			// Details are matched on the local ts_id, as unsynced entries all have server id 0.
			String query2 = "select * from ot_time_sheet_details where ts_id = ? order by time_sheet_detail_id";

			PreparedStatement ps2 = conn.prepareStatement(query2);
			ps2.setInt(1, localtimesheetid);

			rsp2 = ps2.executeQuery();

			while (rsp2.next()) {
				// Details are keyed by their local `td_id`, the same keying `addTimesheet` and
				// `editTimesheet` use.
				int id = rsp2.getInt("time_sheet_detail_id");
				int localId = rsp2.getInt("td_id");
				int progress = rsp2.getInt("is_progress");
				String toTime = rsp2.getString("to_time");
				String fromTime = rsp2.getString("from_time");

				TimeDetails detail = new TimeDetails();
				detail.localDetailId = localId;
				detail.timeSheetDetailId = id;
				detail.fromTime = fromTime;
				detail.toTime = toTime;
				detail.isProgress = progress;
				tsEntry.detailMap.put(localId, detail);
			}

			rsp2.close();
			rsp1.close();
			ps2.close();
			ps1.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// `rsp` is already closed and `rsp1` may be null; the catches log those cases instead
			// of throwing.
			try {
				rsp.close();
			} catch (Exception ex) {
				Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
			}
			try {
				rsp1.close();
			} catch (Exception ex) {
				Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
			}
			if (rsp2 != null) {
				try {
					rsp2.close();
				} catch (Exception ex) {
					Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

		return tsEntry;
	}

	public ResultSet getSyncTasks() {
		// Returns every entry with pending work ('A', 'U' or 'D'). Rows that are not running come
		// before running ones, and within each group the oldest client change comes first. The
		// open set and statement belong to the caller.
		String query = "select * from ot_time_sheet where syn_status = 'A' OR syn_status = 'U' OR syn_status = 'D' order by is_progress asc,cli_last_updated_date asc";

		ResultSet rs = null;

		try {
			PreparedStatement ps = conn.prepareStatement(query);
			rs = ps.executeQuery();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rs;
	}

	/**
	 * Builds the start point for fetching server changes for the date in `cal`. It returns that
	 * date plus " 00:00:00" when nothing is stored, the latest server change time as UTC
	 * "yyyy-MM-dd HH:mm:ss" otherwise, and "" on error.
	 */
	public String getMaxServerUpdatedDateTime(Calendar cal) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String cdate = sdf.format(cal.getTime());
                
                 Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String temp = format.format(date);
		
		// The date text is concatenated into the SQL; it comes from a fixed "yyyy-MM-dd" format.
		String query = "SELECT MAX(ser_last_updated_date) FROM ot_time_sheet WHERE entry_date = '"
				+ cdate + "'";
		
                // For a day other than today, server times are capped at one day after `cal`'s
                // instant, so changes logged much later are ignored.
                if(!cdate.equalsIgnoreCase(temp)){
                 // This advances the caller's `Calendar` by a day, and the caller sees the change.
                 // `cdate` was taken before, so the date filter is unchanged.
                 cal.add(Calendar.DAY_OF_MONTH, 1);
                 query = "SELECT MAX(ser_last_updated_date) FROM ot_time_sheet WHERE entry_date = '"
				+ cdate + "' AND ser_last_updated_date<="+cal.getTimeInMillis();
                 
                }

		ResultSet rsp = null;

		try {
			PreparedStatement ps = conn.prepareStatement(query);

			rsp = ps.executeQuery();

			String pn = String.valueOf(rsp.getLong(1));
			ps.close();

			// "0" means MAX found no value (NULL reads as 0), so the day is fetched from midnight.
			if (pn.equals("0")) {
				return cdate + " 00:00:00";

			}

			// Formatting with "hh:mm:ss a" and parsing back drops the milliseconds: 14:05:09.750
			// becomes 14:05:09 in the same local zone.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
			SimpleDateFormat formatr = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(pn));

			Date dd = df.parse(df.format(calendar.getTime()));
			// The truncated instant is printed in UTC, so with a local zone of UTC+2 the time
			// 14:05:09 comes out as 12:05:09.
			formatr.setTimeZone(TimeZone.getTimeZone("UTC"));
			pn = formatr.format(dd);

			rsp.close();

			return pn;
		} catch (Exception e) {

		} finally {
			try {
				rsp.close();
			} catch (SQLException ex) {
				Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

		// Reached only through an exception, so "" signals failure to the caller.
		return "";

	}

	/**
	 * `ids` is the comma-separated list of server ids to keep for `entry`. Synced rows of that
	 * date that have a server id not in the list are deleted with their details, and their local
	 * ids are returned. A null `ids` is caught and gives an empty list.
	 */
	public List<Integer> deleteWebTask(String entry, String ids) {

		List<Integer> taskIds = new ArrayList<Integer>();
		List<Integer> localIds = new ArrayList<Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			List<String> idValues = new ArrayList<String>();
			// Blank pieces are dropped: "5, 7,,9" gives ["5", "7", "9"].
			for (String id : ids.split(",")) {
				String value = id.trim();
				if (!value.isEmpty()) {
					idValues.add(value);
				}
			}

			// One placeholder per id, so three ids give "?,?,?", and nothing from `ids` is
			// concatenated into the SQL.
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < idValues.size(); i++) {
				if (i > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
			}

			// Only rows with status '' are removed, so entries with pending local changes survive.
			// SQLite accepts an empty `not in ()` list, which keeps nothing and selects every
			// synced server row of the date.
			String query = "SELECT id,time_sheet_id FROM ot_time_sheet where entry_date=? AND time_sheet_id>0 AND syn_status='' AND time_sheet_id not in ("+placeholders+")";

			ps = conn.prepareStatement(query);
			ps.setString(1, entry);
			for (int i = 0; i < idValues.size(); i++) {
				// Parameter 1 is the date, so the ids take positions 2 and up.
				ps.setString(i + 2, idValues.get(i));
			}

			rs = ps.executeQuery();

			while (rs.next()) {

				try {
					int localId = rs.getInt("id");
					int timesheetid = rs.getInt("time_sheet_id");

					taskIds.add(timesheetid);
					localIds.add(localId);

				} catch (Exception ex) {
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception exe) {
			}
			try {
				ps.close();
			} catch (Exception exe) {
			}
		}

		// Deletions run after the result set is closed, since they touch the same table being
		// read.
		if (!taskIds.isEmpty()) {

			for (int taskId: taskIds) {

				deleteWebTaskFromDB(taskId);

			}
		}
		return localIds;
	}

	public List<Integer> deleteAllWebTask(String entryDate) {

		List<Integer> taskIds = new ArrayList<Integer>();
		List<Integer> localIds = new ArrayList<Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			// Unlike `deleteWebTask`, there is no status filter or keep list: every row of the
			// date with a server id goes, including rows with pending local changes. Rows with
			// server id 0 are kept.
			String query = "SELECT id,time_sheet_id FROM ot_time_sheet where entry_date=? AND time_sheet_id>0";

			ps = conn.prepareStatement(query);
			ps.setString(1, entryDate);

			rs = ps.executeQuery();

			while (rs.next()) {

				try {
					int localId = rs.getInt("id");
					int timesheetid = rs.getInt("time_sheet_id");

					taskIds.add(timesheetid);
					localIds.add(localId);

				} catch (Exception ex) {
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception exe) {
			}
			try {
				ps.close();
			} catch (Exception exe) {
			}
		}

		if (!taskIds.isEmpty()) {

			for (int taskId: taskIds) {

				deleteWebTaskFromDB(taskId);

			}
		}
		return localIds;
	}

	/**
	 * Deletes by server id. Details are matched on their stored `time_sheet_id` column, not on
	 * local `ts_id`, and then the entry rows are removed.
	 */
	public void deleteWebTaskFromDB(int timesheetid) {
		PreparedStatement psd = null;

		try {
			psd = conn
					.prepareStatement("delete from ot_time_sheet_details where time_sheet_id = ?");

			psd.setInt(1, timesheetid);

			psd.executeUpdate();

			psd.close();
		} 
                 catch (Exception ex) {
                        ex.printStackTrace();
                    }finally {
                        try {
                            psd.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                
		
                // Runs even if the detail delete failed.
                PreparedStatement psd1 = null;

		try {
			psd1 = conn
					.prepareStatement("delete from ot_time_sheet where time_sheet_id = ?");

			psd1.setInt(1, timesheetid);

			psd1.executeUpdate();

			psd1.close();
		} 
                 catch (Exception ex) {
                        ex.printStackTrace();
                    }
                finally{
                    try {
                        psd1.close();
                    } catch (SQLException ex) {
                        Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                 
	}
	public void updateTasks(JSONArray tasks,ProcessInterface processInstance) {
            
            //delete all stored tasks
            
             PreparedStatement psd = null;

                 try {
                     // The whole table is emptied before any insert, so the stored tasks become
                     // exactly the ones in `tasks` that insert successfully.
                     psd = conn
                                    .prepareStatement("delete from ot_project_tasks");
                     psd.executeUpdate();
                     psd.close();
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                finally{
                   
                    try {
                        psd.close();
                    } catch (Exception ex) {
                    }
                }
                 
                 //insert the new tasks
           int taskId = 0;
           // Declared outside the loop and reset on every pass, so a field missing from one task
           // cannot carry over the previous task's value.
           int projectId = 0;
           int taskTypeId = 0;
           int taskNumber = 0;
           int duration = 0;
           int statusId = 0;
           int isBillable = 0;
           int assigneeId = 0;
           int isClosed = 0;
           int parentTaskId = 0;
           int isParent = 0;
           int comments = 0;
           int attachments = 0;
           int createdBy = 0;
           int priority = 0;
           float estimateHours = 0;
           float workedHours = 0;
           // One statement per task, prepared inside the loop and closed after each insert or
           // failure.
           PreparedStatement prep = null;
           for(Iterator it = tasks.iterator();it.hasNext();)
           {
               try{
               JSONObject obj = (JSONObject)it.next();
               
               taskId = 0;
               projectId = 0;
               taskTypeId = 0;
               taskNumber = 0;
               duration = 0;
               statusId = 0;
               isBillable = 0;
               assigneeId = 0;
               isClosed = 0;
               parentTaskId = 0;
               isParent = 0;
               comments = 0;
               attachments = 0;
               createdBy = 0;
               priority = 0;
               estimateHours = 0;
               workedHours = 0;
               
               // Numeric fields are expected as strings. A missing value, a non-numeric string or
               // a JSON number fails the parse or cast and leaves 0.
               try {taskId = Integer.parseInt((String)obj.get("task_id"));} catch(Exception ex) {}
               try {projectId = Integer.parseInt((String)obj.get("project_id"));} catch(Exception ex) {}
               try {taskTypeId = Integer.parseInt((String)obj.get("task_type_id"));} catch(Exception ex) {}
               try {taskNumber = Integer.parseInt((String)obj.get("task_number"));} catch(Exception ex) {}
               // A text field that is absent stays null. A non-string value throws from the cast,
               // which sends the whole task to the catch below.
               String name = (String)obj.get("name");
               String description = (String)obj.get("description");
               try {duration = Integer.parseInt((String)obj.get("duration"));} catch(Exception ex) {}
               try {statusId = Integer.parseInt((String)obj.get("task_status_id"));} catch(Exception ex) {}
               String startDate = (String)obj.get("start_date");
               String finishDate = (String)obj.get("finish_date");
               try {estimateHours = Float.parseFloat((String)obj.get("estimated_hours"));} catch(Exception ex) {}
               try {isBillable = Integer.parseInt((String)obj.get("is_billable"));} catch(Exception ex) {}
               try {isClosed = Integer.parseInt((String)obj.get("is_closed"));} catch(Exception ex) {}
               try {parentTaskId = Integer.parseInt((String)obj.get("parent_task_id"));} catch(Exception ex) {}
               String notes = (String)obj.get("notes");
               try {workedHours = Float.parseFloat((String)obj.get("worked_hours"));} catch(Exception ex) {}
               try {isParent = Integer.parseInt((String)obj.get("is_parent"));} catch(Exception ex) {}
               try {comments = Integer.parseInt((String)obj.get("has_comments"));} catch(Exception ex) {}
               try {attachments = Integer.parseInt((String)obj.get("has_attachments"));} catch(Exception ex) {}
               try {createdBy = Integer.parseInt((String)obj.get("created_by"));} catch(Exception ex) {}
               String createdDate = (String)obj.get("created_date");
               try {priority = Integer.parseInt((String)obj.get("task_priority"));} catch(Exception ex) {}
               try {assigneeId = Integer.parseInt((String)obj.get("assignee_id"));} catch(Exception ex) {}
               
               String query = "Insert into ot_project_tasks (task_id, project_id, task_type_id, task_number,"
				+ "name,description,duration,task_status_id,start_date,finish_date,estimated_hours,is_billable"
                                + ",is_closed,parent_task_id,notes,worked_hours,is_parent,has_comments,has_attachments,"
                                + "created_by,created_date,task_priority,assignee_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                                
                                prep = conn.prepareStatement(query);
                                prep.setInt(1, taskId);
				prep.setInt(2, projectId);
				prep.setInt(3, taskTypeId);
				prep.setInt(4, taskNumber);
                                prep.setString(5, name);
                                prep.setString(6, description);
                                prep.setInt(7, duration);
                                prep.setInt(8, statusId);
                                prep.setString(9, startDate);
                                prep.setString(10, finishDate);
                                prep.setFloat(11, estimateHours);
                                prep.setInt(12, isBillable);
                                prep.setInt(13, isClosed);
                                prep.setInt(14, parentTaskId);
                                prep.setString(15, notes);
                                prep.setFloat(16, workedHours);
                                prep.setInt(17, isParent);
                                prep.setInt(18, comments);
                                prep.setInt(19, attachments);
                                prep.setInt(20, createdBy);
                                prep.setString(21, createdDate);
                                prep.setInt(22, priority);
                                prep.setInt(23, assigneeId);
                              
			prep.execute();

			prep.close();
                        
                        // The in-memory task is built only after its row was inserted, so
                        // `putMyTask` receives exactly the tasks that were stored.
                        TaskEntry tEntry = new TaskEntry(processInstance);
                        
                        tEntry.taskNumber = taskNumber;
                        tEntry.taskName = name;
                        tEntry.description = description;
                        tEntry.duration = duration;
                        tEntry.taskStatusId = statusId;
                        tEntry.startDate = startDate;
                        tEntry.finishDate = finishDate;
                        tEntry.estimateHours = estimateHours;
                        tEntry.isClosed = isClosed;
                        tEntry.parentTaskId = parentTaskId;
                        tEntry.workedHours = workedHours;
                        tEntry.isParent = isParent;
                        tEntry.hasComments = comments;
                        tEntry.hasAttachments = attachments;
                        tEntry.createdBy = createdBy;
                        tEntry.createdDate = createdDate;
                        tEntry.priority = priority;
                        tEntry.assigneeId = assigneeId;
                        tEntry.setTimesheetEntry(taskId, projectId, taskTypeId, isBillable, notes);
                        
                        processInstance.putMyTask(tEntry);
               }catch(Exception ex){
                   // A task that is not a JSONObject, or whose insert fails (for example on a
                   // duplicate task_id), is printed and skipped, its statement closed; the rest
                   // continue.
                   ex.printStackTrace();
                   try {prep.close();} catch(Exception e2) {}
               }
           }
	}
	public void loadMyTask(ProcessInterface processInstance) {
            
             PreparedStatement ps = null;
             ResultSet rs = null;
             
                 try {
                   String query = "select * from ot_project_tasks";

			ps = conn.prepareStatement(query);
                        
			rs = ps.executeQuery();

			// Uses the same field mapping as `updateTasks`, so tasks loaded at start match freshly
			// synced ones. A row that fails to read is skipped.
			while (rs.next()) {
				try{
                                     TaskEntry tEntry = new TaskEntry(processInstance);
                                     tEntry.taskNumber = rs.getInt("task_number");
                                     tEntry.taskName = rs.getString("name");
                                     tEntry.description = rs.getString("description");
                                     tEntry.duration = rs.getInt("duration");
                                     tEntry.taskStatusId = rs.getInt("task_status_id");
                                     tEntry.startDate = rs.getString("start_date");
                                     tEntry.finishDate = rs.getString("finish_date");
                                     tEntry.estimateHours = rs.getFloat("estimated_hours");
                                     tEntry.isClosed = rs.getInt("is_closed");
                                     tEntry.parentTaskId = rs.getInt("parent_task_id");
                                     tEntry.workedHours = rs.getFloat("worked_hours");
                                     tEntry.isParent = rs.getInt("is_parent");
                                     tEntry.hasComments = rs.getInt("has_comments");
                                     tEntry.hasAttachments = rs.getInt("has_attachments");
                                     tEntry.createdBy = rs.getInt("created_by");
                                     tEntry.createdDate = rs.getString("created_date");
                                     tEntry.priority = rs.getInt("task_priority");
                                     tEntry.assigneeId = rs.getInt("assignee_id");
                                     
                                      int taskId = rs.getInt("task_id");
                                     int projectId = rs.getInt("project_id");
                                     int taskTypeId = rs.getInt("task_type_id");
                                     int isBillable = rs.getInt("is_billable");
                                     String notes = rs.getString("notes");
                                     tEntry.setTimesheetEntry(taskId, projectId, taskTypeId, isBillable, notes);

                                     processInstance.putMyTask(tEntry);
                                     
                                     }
				catch(Exception ex){}
                        }
                        // Closing the statement also closes its current result set under JDBC. A
                        // failure earlier skips this close.
                        ps.close();
                
            
                } catch(Exception e) {
                    e.printStackTrace();
                }
            
	}
	public void writeSetting(String type, String value) {
                PreparedStatement prep = null;
                ResultSet rs = null;
                PreparedStatement ps = null;
                boolean avail = false;
                try {
                    // Works as an upsert: count the rows for `type`, then update them or insert
                    // one.
                    ps = conn.prepareStatement("select count(*) from ot_settings where type = ?");
                    ps.setString(1, type);
                    rs = ps.executeQuery();
                    if (rs.getInt(1) >= 1) {
                    avail = true;
                    }
                    } catch (Exception e) {} 
                    finally {
                        try {
                            if (rs != null) {
                                rs.close();
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (ps != null) {
                                ps.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                // A failed count leaves `avail` false and falls through to an insert, which can
                // leave two rows for the same type.
                if (avail) {
                prep = null;
                try {
                prep = conn.prepareStatement("update ot_settings set value = ? WHERE type = ?");
                prep.setString(1, value);
                prep.setString(2, type);
                
                prep.execute();

                prep.close();
                            } 
                catch (Exception e) {
                }
                    finally {
                        
                        try {
                            if (prep != null) {
                                prep.close();
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                else {
                    // Any failure of the insert is swallowed, so the setting simply stays unset.
                    String query = "insert into ot_settings (type, value) values (?, ?)";
                    prep = null;


                    try {
                        prep = conn.prepareStatement(query);
                        prep.setString(1, type);
                        prep.setString(2, value);

                        prep.execute();
                        prep.close();
                        } 
                                catch (Exception e) {
                        } finally {
                        try {
                            if (prep != null) {
                                prep.close();
                            }
                        } catch (Exception ex) {
                        }
        }
    }
    }
	/**
	 * Removes every row for `type`; a later `getSettingValue` returns null.
	 */
	public void removeSetting(String type) {
                PreparedStatement psd = null;

                try {
                    psd = conn.prepareStatement("delete from ot_settings where type=?");

                    psd.setString(1, type);

                    psd.executeUpdate();

                    psd.close();
                } 
                 catch (Exception ex) {
                            }
                    finally {
                        try {
                            psd.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(OutputDB.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
	}
	/**
	 * Stops the running timer of one entry. It clears `is_progress` on all its details and sums
	 * every detail's duration, measuring the open one up to `lastRunTime`. It then closes that
	 * detail with its own hours and writes the total to the entry with progress 0 and status 'U'.
	 */
	public void stopRunningTask(int localTimeSheetId,String lastRunDate,String lastRunTime) {
		
                // mark the time sheet details as not running
                PreparedStatement ps1 = null;
                
				try {

					// Runs unconditionally, so even when no open detail is found, the details stop
					// being marked as running.
					ps1 = conn
							.prepareStatement("update ot_time_sheet_details set is_progress='0' WHERE ts_id=?");

					ps1.setInt(1, localTimeSheetId);

					ps1.execute();

					ps1.close();

				} catch (Exception e) {
				} finally {
					try {
						if (ps1 != null) {
							ps1.close();
						}
					} catch (Exception ex) {
					}
				}

				// get the fromtime of running task
                int id = 0;
                // `fTime` keeps the open detail's start as "hh:mm a"; `tHr` and `tMin` accumulate
                // hours and minutes separately across all details.
                String fTime = "";
                PreparedStatement ps2 = null;
                ResultSet rsp1 = null;
                int tHr = 0;
                int tMin=0;

                try {
                   

                    // The id is concatenated inside quotes; SQLite compares it against the integer
                    // `ts_id` column.
                    String query2 = "select td_id,from_time,to_time,hours from ot_time_sheet_details where ts_id = '"
                            + localTimeSheetId + "'";

                    ps2 = conn.prepareStatement(query2);

                    rsp1 = ps2.executeQuery();

                    // 12-hour clock with an AM/PM marker, the form `lastRunTime` and the stored
                    // times are parsed in.
                    SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                    
                    while (rsp1.next()) {

                        int detailId = rsp1.getInt("td_id");
                        String fromTime = rsp1.getString("from_time");
                        String toTime = rsp1.getString("to_time");

                        // an empty to_time marks the running detail; it ends at lastRunTime
                        if (toTime.trim().equals("")) {
                            // An empty `to_time` marks the running detail; if several are empty,
                            // the last one read is closed.
                            id = detailId;

                            // "09:15:30 AM" splits into "09:15:30" and "AM", then into "09", "15"
                            // and "30", giving "09:15 AM" with the seconds dropped. A value with
                            // no space throws outside the inner try and ends the whole scan.
                            String[] spl = fromTime.split(" ");

                            String[] spl1 = spl[0].split(":");

                            fTime = spl1[0] + ":" + spl1[1] + " " + spl[1];
                            
                            try {
                                
                                Date date1 = format.parse(fTime);
                                Date date2 = format.parse(lastRunTime);
                                
                                long diff = date2.getTime() - date1.getTime();
                                
                                // A span that crosses midnight ends on the next day: 11:30 PM to
                                // 12:10 AM is 40 minutes, not -23 hours and -20 minutes.
                                if (diff < 0)
                                    diff += 24 * 60 * 60 * 1000;
                                // Start 09:15 AM and stop 11:40 AM give 145 minutes: 2 hours and
                                // 25 minutes.
                                long diffMinutes = diff / (60 * 1000) % 60;
                                long diffHoursPart = diff / (60 * 60 * 1000) % 24;
                                
                                // Minutes are summed separately and carried into hours only after
                                // the loop.
                                tHr = tHr + (int)diffHoursPart;
                                tMin = tMin+(int)diffMinutes;
                                
                            } catch(Exception ex){}
                        }
                        else {
                            
                            try {
                                
                                // A closed detail that fails to parse adds nothing, but the scan
                                // continues.
                                Date date1 = format.parse(fromTime);
                                Date date2 = format.parse(toTime);
                                
                                long diff = date2.getTime() - date1.getTime();
                                if (diff < 0)
                                    diff += 24 * 60 * 60 * 1000;
                                
                                long diffMinutes = diff / (60 * 1000) % 60;
                                long diffHoursPart = diff / (60 * 60 * 1000) % 24;
                                
                                tHr = tHr + (int)diffHoursPart;
                                tMin = tMin+(int)diffMinutes;
                                
                            }catch(Exception ex){}
                        }

                    }
                    
                    rsp1.close();

                } catch (Exception e) {
                } finally {

                    try {
                        rsp1.close();
                    } catch (Exception ex) {
                    }

                    try {
                        ps2.close();
                    } catch (Exception ex) {
                    }
                }

                
                // Only when an open detail was found are hours written; otherwise the entry keeps
                // its hours and status.
                if (id > 0) {

                    try {


                        // With `tHr` 3 and `tMin` 95, one hour is carried, giving 4 hours and 35
                        // minutes left.
                        int extraHours = tMin / 60;

                        tHr = tHr + extraHours;

                        // The leftover minutes are 0 to 59 and are turned into hundredths of an
                        // hour below.
                        int remMinutes = tMin % 60;

                        // minutes as hundredths of an hour
                        double minuteFraction = remMinutes / 0.60;

                        // 35 minutes gives 58.33, rounded to 58, so the total reads "4.58". 59
                        // minutes gives 98, so the fraction never reaches 100.
                        double roundedFraction = Math.round(minuteFraction);

                        int roundedMinutes = (int) roundedFraction;

                        // Values under 10 get a leading zero: 5 minutes gives 8.33, rounded to 8,
                        // which reads "4.08"; 0 minutes reads "4.00".
                        String totalHour = tHr + (roundedMinutes < 10 ? ".0" : ".") + roundedMinutes;

                        long diffMin = 0;
                        long diffHours = 0;
                        
                        // The open detail's own hours are recomputed with both times placed on
                        // `lastRunDate`, so no midnight wrap applies here, unlike in the loop
                        // above.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
            
                        Date date1 = format.parse(lastRunDate+" "+fTime);
                        Date date2 = format.parse(lastRunDate+" "+lastRunTime);

                        // 09:15 AM to 11:40 AM gives 2 hours and 25 minutes.
                        long diff = date2.getTime() - date1.getTime();

                        diffMin = diff / (60 * 1000) % 60;
                        diffHours = diff / (60 * 60 * 1000) % 24;
                        
                        String hour = "0.00";

                        // A stop time earlier than the start on the same date makes both parts
                        // negative, and the detail's hours become "0.00".
                        if (diffHours >= 0 && diffMin >= 0) {

                            double diffMinuteFraction = diffMin / 0.60;
                            
                            double roundedDiffFraction = Math.round(diffMinuteFraction);
                            
                            int roundedDiffInt = (int) roundedDiffFraction;
                            
                            String temp1 = String.valueOf(roundedDiffInt);
                            // 25 minutes gives 41.67, rounded to 42, so "2.42". 5 minutes gives 8,
                            // padded to "2.08".
                            if (temp1.length() == 1) {
                                hour = diffHours + ".0" + roundedDiffInt;
                            } else {
                                hour = diffHours + "." + roundedDiffInt;
                            }

                        } else {

                            hour = "0.00";
                        }

                        PreparedStatement ps3 = null;

                        try {

                            ps3 = conn
                                    .prepareStatement("update ot_time_sheet_details set from_time=?,to_time=?,hours=? WHERE td_id=?");

                            
                            // The detail gets the seconds-free start, `lastRunTime` as its end,
                            // and its own rounded hours.
                            ps3.setString(1, fTime);
                            ps3.setString(2, lastRunTime);
                            ps3.setString(3, hour);
                            ps3.setInt(4, id);

                            ps3.execute();

                            ps3.close();

                        } catch (Exception e) {
                        } finally {
                            try {
                                if (ps3 != null) {
                                    ps3.close();
                                }
                            } catch (Exception ex) {
                            }
                        }


                        PreparedStatement ps4 = null;

                        try {

                            // The entry gets the summed total, stops running and is marked 'U', so
                            // `getSyncTasks` will send it.
                            ps4 = conn
                                    .prepareStatement("update ot_time_sheet set hours=?,is_progress=?,syn_status=? WHERE id=?");

                            ps4.setString(1, totalHour);
                            ps4.setInt(2, 0);
                            ps4.setString(3, "U");
                            ps4.setInt(4, localTimeSheetId);

                            ps4.execute();

                            ps4.close();

                        } catch (Exception e) {
                        } finally {
                            try {
                                if (ps4 != null) {
                                    ps4.close();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

		
	}
}
