-- Box stand-in data that the demo database does not carry: the box's identity, user passwords,
-- password-protected devices, scenario tasks, the door-phone, sounds, colour-bulb groups and
-- scenes, the audio players' media, Sonos zones and alarms, the Tyxal alarm's codes, events and
-- faults, the energy meter's use profile, device groups and living actions, and a few box-only
-- devices, states and commands. Read by standin.box with demo.sql.

CREATE TABLE BoxInfo (Name TEXT, Uuid TEXT, Version TEXT, BoxType INTEGER, System INTEGER, SoftwareType INTEGER, UpdateVersion TEXT);
INSERT INTO BoxInfo VALUES ('Home box', '5a0c3e1d-7b2f-4c86-9d41-2e6f8a9b0c11', '150', 2, 1, 1, '151');

CREATE TABLE BoxUserPassword (UserKey TEXT, Password TEXT);
INSERT INTO BoxUserPassword VALUES ('USER_1', '1234');

CREATE TABLE BoxProtectedDevice (DeviceKey TEXT, Password TEXT);
INSERT INTO BoxProtectedDevice VALUES ('DEVC_12', '0000');
INSERT INTO BoxProtectedDevice VALUES ('DEVC_18', '0000');

CREATE TABLE BoxScenario (ScenarioKey TEXT, Visible INTEGER, StartType TEXT, Living INTEGER);
INSERT INTO BoxScenario VALUES ('DEVC_17', 1, 'NORMAL', 1);
INSERT INTO BoxScenario VALUES ('DEVC_LEAVE', 1, 'NORMAL', 0);

CREATE TABLE BoxScenarioTask (TaskKey TEXT, ScenarioKey TEXT, OrderView INTEGER, ActionKey TEXT, Offset INTEGER);
INSERT INTO BoxScenarioTask VALUES ('TASK_1', 'DEVC_17', 1, 'ACTION_3', 0);
INSERT INTO BoxScenarioTask VALUES ('TASK_2', 'DEVC_17', 2, 'ACTION_4', 0);
INSERT INTO BoxScenarioTask VALUES ('TASK_3', 'DEVC_LEAVE', 1, 'ACTION_3', 0);
INSERT INTO BoxScenarioTask VALUES ('TASK_LEAVE_2', 'DEVC_LEAVE', 2, 'ACTION_LEAVE_2', 60);

-- the scenarios run from their small widget (the scene command), and the user's own scenario,
-- in no room, whose second task, a minute after the first, sets the dimmer's level
INSERT INTO DEMODeviceAction VALUES (181, 'DEVC_17', 'DEVICE', 'CLSID-ACTION-SCENE', 'CLSID-DEVC-PROP-SCENE-SC', 2, 'SITE_1', 'Scene', NULL, NULL);
INSERT INTO DEMODevice VALUES ('DEVC_LEAVE', NULL, 'SITE_1', 'PIC_DEVC_LEAVE', 20, 'CLSID-DEVC-E-SC01', NULL, 'CLSID-DEVC-E-SC', 0, 'Leaving home');
INSERT INTO DEMODeviceAction VALUES (182, 'DEVC_LEAVE', 'DEVICE', 'CLSID-ACTION-RUN', 'CLSID-DEVC-PROP-SCENE-SC', 1, 'SITE_1', 'Run', NULL, NULL);
INSERT INTO DEMOAction VALUES ('ACTION_LEAVE_2', 'DEVC_2', 0, 'SITE_1', '<Args><Arg name="value" value="30"/></Args>', 'Dimmer level', 'CLSID-ACTION-VALUE', 'DEVICE', 'CLSID-DEVC-PROP-DIMMER-VA-POS');

CREATE TABLE BoxVisiophone (VisioKey TEXT, Label TEXT, ModelClsid TEXT, Type TEXT, SipAddress TEXT, SoundKey TEXT, CameraKey TEXT);
INSERT INTO BoxVisiophone VALUES ('VISIO_1', 'Front door', 'CLSID-VISIO-MODL-MOBOTIX-T24S', 'SIP', 'door@127.0.0.1', 'SOUND_1', 'CAM_1');

CREATE TABLE BoxSound (SoundKey TEXT, Label TEXT, Hertz INTEGER);
INSERT INTO BoxSound VALUES ('SOUND_1', 'Door bell', 880);

CREATE TABLE BoxHueLight (LightId TEXT, DeviceKey TEXT, Label TEXT, IsOn INTEGER, Brightness INTEGER, Rgb TEXT);
INSERT INTO BoxHueLight VALUES ('1', 'DEVC_4', 'Bulb 1', 1, 200, '3366CC');
INSERT INTO BoxHueLight VALUES ('2', 'DEVC_4', 'Bulb 2', 0, 120, 'FF8000');

CREATE TABLE BoxHueGroup (GroupId TEXT, DeviceKey TEXT, Label TEXT, LightIds TEXT);
INSERT INTO BoxHueGroup VALUES ('1', 'DEVC_4', 'Kitchen bulbs', '1,2');

CREATE TABLE BoxHueScene (SceneId TEXT, DeviceKey TEXT, Label TEXT, LightIds TEXT);
INSERT INTO BoxHueScene VALUES ('S1', 'DEVC_4', 'Dinner', '1,2');

-- the audio players' library: SONG (in an album), STATION and INPUT media; Duration in seconds
CREATE TABLE BoxMedia (MediaKey TEXT, Type TEXT, Title TEXT, Artist TEXT, Album TEXT, Duration INTEGER);
INSERT INTO BoxMedia VALUES ('M1', 'SONG', 'Morning tune', 'House band', 'Daybreak', 185);
INSERT INTO BoxMedia VALUES ('M2', 'SONG', 'Evening tune', 'House band', 'Daybreak', 242);
INSERT INTO BoxMedia VALUES ('M3', 'STATION', 'City radio', NULL, NULL, 0);
INSERT INTO BoxMedia VALUES ('M4', 'SONG', 'Kitchen song', 'Cooks', 'Recipes', 203);
INSERT INTO BoxMedia VALUES ('M5', 'INPUT', 'Line in', NULL, NULL, 0);

CREATE TABLE BoxFavorite (DeviceKey TEXT, MediaKey TEXT);
INSERT INTO BoxFavorite VALUES ('DEVC_14', 'M3');
INSERT INTO BoxFavorite VALUES ('DEVC_13', 'M3');
INSERT INTO BoxFavorite VALUES ('DEVC_13', 'M2');

CREATE TABLE BoxPlaylist (PlaylistKey TEXT, DeviceKey TEXT, Name TEXT, MediaKeys TEXT);
INSERT INTO BoxPlaylist VALUES ('PL_1', 'DEVC_14', 'Cooking', 'M4,M1');
INSERT INTO BoxPlaylist VALUES ('PL_2', 'DEVC_13', 'Wake up', 'M1,M2');

-- players grouped with a coordinator; a player in no group plays alone
CREATE TABLE BoxGroup (GroupId TEXT, CoordinatorKey TEXT, Members TEXT);
INSERT INTO BoxGroup VALUES ('G1', 'DEVC_14', 'DEVC_14');

CREATE TABLE BoxQueue (DeviceKey TEXT, Position INTEGER, MediaKey TEXT);
INSERT INTO BoxQueue VALUES ('DEVC_13', 1, 'M1');
INSERT INTO BoxQueue VALUES ('DEVC_13', 2, 'M2');
INSERT INTO BoxQueue VALUES ('DEVC_14', 1, 'M4');

CREATE TABLE BoxHistory (DeviceKey TEXT, StateClsid TEXT, Unit TEXT, Base REAL, Amplitude REAL);
INSERT INTO BoxHistory VALUES ('DEVC_16', 'CLSID-STATE-TEMPERATURE', '°C', 19.5, 3);
INSERT INTO BoxHistory VALUES ('DEVC_15', 'CLSID-STATE-POWER', 'W', 850, 400);
INSERT INTO BoxHistory VALUES ('DEVC_6', 'CLSID-STATE-AMBIANT-TEMPERATURE', '°C', 20.5, 2);

-- Box-only rows of the demo tables (the demo database does not carry them): a second Sonos
-- player, the Sonos players' transport commands and track, group and timer states, the Tyxal alarm's warnings and
-- commands, and a colour-bulb scene command whose parameter is a list.
INSERT INTO DEMODevice VALUES ('DEVC_19', 'ROOM_2', 'SITE_1', 'PIC_DEVC_19', 19, 'CLSID-DEVC-A-AV15', NULL, 'CLSID-DEVC-A-AV', 0, 'Bedroom speaker');
INSERT INTO DEMOState VALUES (101, 'CLSID-STATE-ISPLAYING', 'BOOLEAN', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 1, 'Playing', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (102, 'CLSID-STATE-VOLUME', 'NUMERIC', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 2, 'Volume', 'CLSID-DEVC-PROP-VOLUME');
INSERT INTO DEMOState VALUES (103, 'CLSID-STATE-MUTE', 'BOOLEAN', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 3, 'Mute', 'CLSID-DEVC-PROP-MUTE');
INSERT INTO DEMOState VALUES (104, 'CLSID-STATE-TITLE', 'STRING', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 4, 'Title', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (105, 'CLSID-STATE-ARTIST', 'STRING', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 5, 'Artist', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOFeedback VALUES (101, 'DEVC_19', 'CLSID-STATE-ISPLAYING', '0', NULL, NULL, NULL, '0', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (102, 'DEVC_19', 'CLSID-STATE-VOLUME', '0', NULL, NULL, '%', '25', '100', '0');
INSERT INTO DEMOFeedback VALUES (103, 'DEVC_19', 'CLSID-STATE-MUTE', '0', NULL, NULL, NULL, '0', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (104, 'DEVC_19', 'CLSID-STATE-TITLE', '0', NULL, NULL, NULL, '', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (105, 'DEVC_19', 'CLSID-STATE-ARTIST', '0', NULL, NULL, NULL, '', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (101, 'DEVC_19', 'DEVICE', 'CLSID-ACTION-START', 'CLSID-DEVC-PROP-PLAY', 1, 'SITE_1', 'Play', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (102, 'DEVC_19', 'DEVICE', 'CLSID-ACTION-STOP', 'CLSID-DEVC-PROP-PLAY', 2, 'SITE_1', 'Pause', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (103, 'DEVC_19', 'DEVICE', 'CLSID-ACTION-VALUE', 'CLSID-DEVC-PROP-VOLUME', 3, 'SITE_1', 'Volume', '<actionType name="VALUE"><parameter component="slider" label="Volume" name="value" type="INTEGER" default="0" min="0" max="100"></parameter></actionType>', NULL);
INSERT INTO DEMODeviceAction VALUES (104, 'DEVC_19', 'DEVICE', 'CLSID-ACTION-TOGGLE', 'CLSID-DEVC-PROP-MUTE', 4, 'SITE_1', 'Mute', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (161, 'DEVC_13', 'DEVICE', 'CLSID-ACTION-AV', 'CLSID-DEVC-PROP-PAUSE', 5, 'SITE_1', 'Pause', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (162, 'DEVC_13', 'DEVICE', 'CLSID-ACTION-AV', 'CLSID-DEVC-PROP-NEXT', 6, 'SITE_1', 'Next', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (163, 'DEVC_13', 'DEVICE', 'CLSID-ACTION-AV', 'CLSID-DEVC-PROP-PREVIOUS', 7, 'SITE_1', 'Previous', NULL, NULL);
INSERT INTO DEMODeviceActionFeedback VALUES (101, '1', 'DEVC_19', 'SITE_1', 'CLSID-STATE-ISPLAYING', 'CLSID-ACTION-START', 'CLSID-DEVC-PROP-PLAY', NULL, 1, '0', '0');
INSERT INTO DEMODeviceActionFeedback VALUES (102, '0', 'DEVC_19', 'SITE_1', 'CLSID-STATE-ISPLAYING', 'CLSID-ACTION-STOP', 'CLSID-DEVC-PROP-PLAY', NULL, 1, '0', '0');
INSERT INTO DEMODeviceActionFeedback VALUES (103, NULL, 'DEVC_19', 'SITE_1', 'CLSID-STATE-VOLUME', 'CLSID-ACTION-VALUE', 'CLSID-DEVC-PROP-VOLUME', NULL, 0, '0', '0');
INSERT INTO DEMODeviceActionFeedback VALUES (104, NULL, 'DEVC_19', 'SITE_1', 'CLSID-STATE-MUTE', 'CLSID-ACTION-TOGGLE', 'CLSID-DEVC-PROP-MUTE', NULL, 0, '0', '0');
INSERT INTO DEMOState VALUES (111, 'CLSID-STATE-ALBUM', 'STRING', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 6, 'Album', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (112, 'CLSID-STATE-CURRENTTRACKNUMBER', 'NUMERIC', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 7, 'Track', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (113, 'CLSID-STATE-TRACKTYPE', 'STRING', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 8, 'Track type', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (114, 'CLSID-STATE-TRACKDURATION', 'NUMERIC', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 9, 'Duration', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (115, 'CLSID-STATE-TRACKTIMEPOSITION', 'NUMERIC', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 10, 'Position', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (116, 'CLSID-STATE-COORDINATORKEY', 'STRING', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 11, 'Coordinator', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (117, 'CLSID-STATE-PLAYLISTUPDATE', 'STRING', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 12, 'Queue', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (118, 'CLSID-STATE-SLEEPTIMER', 'STRING', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 13, 'Sleep timer', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (119, 'CLSID-STATE-SONOS-INPUTNAME', 'STRING', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 14, 'Input', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (120, 'CLSID-STATE-COVERLINK', 'STRING', 'DEVC_13', 'DEVICE', 'FEEDBACK', '[0]', 15, 'Cover', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (121, 'CLSID-STATE-ALBUM', 'STRING', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 6, 'Album', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (122, 'CLSID-STATE-CURRENTTRACKNUMBER', 'NUMERIC', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 7, 'Track', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (123, 'CLSID-STATE-TRACKTYPE', 'STRING', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 8, 'Track type', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (124, 'CLSID-STATE-TRACKDURATION', 'NUMERIC', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 9, 'Duration', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (125, 'CLSID-STATE-TRACKTIMEPOSITION', 'NUMERIC', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 10, 'Position', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (126, 'CLSID-STATE-COORDINATORKEY', 'STRING', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 11, 'Coordinator', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (127, 'CLSID-STATE-PLAYLISTUPDATE', 'STRING', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 12, 'Queue', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (128, 'CLSID-STATE-SLEEPTIMER', 'STRING', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 13, 'Sleep timer', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (129, 'CLSID-STATE-SONOS-INPUTNAME', 'STRING', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 14, 'Input', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOState VALUES (130, 'CLSID-STATE-COVERLINK', 'STRING', 'DEVC_19', 'DEVICE', 'FEEDBACK', '[0]', 15, 'Cover', 'CLSID-DEVC-PROP-PLAY');
INSERT INTO DEMOFeedback VALUES (111, 'DEVC_13', 'CLSID-STATE-ALBUM', '0', NULL, NULL, NULL, 'Daybreak', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (112, 'DEVC_13', 'CLSID-STATE-CURRENTTRACKNUMBER', '0', NULL, NULL, NULL, '1', NULL, '0');
INSERT INTO DEMOFeedback VALUES (113, 'DEVC_13', 'CLSID-STATE-TRACKTYPE', '0', NULL, NULL, NULL, 'TRACK', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (114, 'DEVC_13', 'CLSID-STATE-TRACKDURATION', '0', NULL, NULL, 's', '185', NULL, '0');
INSERT INTO DEMOFeedback VALUES (115, 'DEVC_13', 'CLSID-STATE-TRACKTIMEPOSITION', '0', NULL, NULL, 's', '0', NULL, '0');
INSERT INTO DEMOFeedback VALUES (116, 'DEVC_13', 'CLSID-STATE-COORDINATORKEY', '0', NULL, NULL, NULL, 'DEVC_13', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (117, 'DEVC_13', 'CLSID-STATE-PLAYLISTUPDATE', '0', NULL, NULL, NULL, '0', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (118, 'DEVC_13', 'CLSID-STATE-SLEEPTIMER', '0', NULL, NULL, NULL, '', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (119, 'DEVC_13', 'CLSID-STATE-SONOS-INPUTNAME', '0', NULL, NULL, NULL, 'Living room speaker line in', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (120, 'DEVC_13', 'CLSID-STATE-COVERLINK', '0', NULL, NULL, NULL, '', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (121, 'DEVC_19', 'CLSID-STATE-ALBUM', '0', NULL, NULL, NULL, '', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (122, 'DEVC_19', 'CLSID-STATE-CURRENTTRACKNUMBER', '0', NULL, NULL, NULL, '0', NULL, '0');
INSERT INTO DEMOFeedback VALUES (123, 'DEVC_19', 'CLSID-STATE-TRACKTYPE', '0', NULL, NULL, NULL, 'TRACK', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (124, 'DEVC_19', 'CLSID-STATE-TRACKDURATION', '0', NULL, NULL, 's', '0', NULL, '0');
INSERT INTO DEMOFeedback VALUES (125, 'DEVC_19', 'CLSID-STATE-TRACKTIMEPOSITION', '0', NULL, NULL, 's', '0', NULL, '0');
INSERT INTO DEMOFeedback VALUES (126, 'DEVC_19', 'CLSID-STATE-COORDINATORKEY', '0', NULL, NULL, NULL, 'DEVC_19', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (127, 'DEVC_19', 'CLSID-STATE-PLAYLISTUPDATE', '0', NULL, NULL, NULL, '0', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (128, 'DEVC_19', 'CLSID-STATE-SLEEPTIMER', '0', NULL, NULL, NULL, '', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (129, 'DEVC_19', 'CLSID-STATE-SONOS-INPUTNAME', '0', NULL, NULL, NULL, 'Bedroom speaker line in', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (130, 'DEVC_19', 'CLSID-STATE-COVERLINK', '0', NULL, NULL, NULL, '', NULL, NULL);
INSERT INTO DEMOState VALUES (131, 'CLSID-STATE-ALARM-WARN-UNACKNOWLEDGED-EVENTS', 'BOOLEAN', 'DEVC_18', 'DEVICE', 'FEEDBACK', '[0]', 2, 'Unacknowledged events', 'CLSID-DEVC-PROP-ALARM-ACKNOWLEDGE-EVENTS');
INSERT INTO DEMOState VALUES (132, 'CLSID-STATE-ALARM-WARN-OPEN-ENTRANCES', 'BOOLEAN', 'DEVC_18', 'DEVICE', 'FEEDBACK', '[0]', 3, 'Open entrances', 'CLSID-DEVC-PROP-ALARM-OPERATING-MODE');
INSERT INTO DEMOState VALUES (133, 'CLSID-STATE-ALARM-WARN-INHIBITED-PRODUCTS', 'BOOLEAN', 'DEVC_18', 'DEVICE', 'FEEDBACK', '[0]', 4, 'Inhibited products', 'CLSID-DEVC-PROP-ALARM-ZONE-SW');
INSERT INTO DEMOFeedback VALUES (131, 'DEVC_18', 'CLSID-STATE-ALARM-WARN-UNACKNOWLEDGED-EVENTS', '0', NULL, NULL, NULL, '1', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (132, 'DEVC_18', 'CLSID-STATE-ALARM-WARN-OPEN-ENTRANCES', '0', NULL, NULL, NULL, '1', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (133, 'DEVC_18', 'CLSID-STATE-ALARM-WARN-INHIBITED-PRODUCTS', '0', NULL, NULL, NULL, '0', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (111, 'DEVC_18', 'DEVICE', 'CLSID-ACTION-ALARM-MAINTENANCE', 'CLSID-DEVC-PROP-ALARM-OPERATING-MODE', 3, 'SITE_1', 'Maintenance', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (112, 'DEVC_18', 'DEVICE', 'CLSID-ACTION-ALARM-ZONE-ENABLE', 'CLSID-DEVC-PROP-ALARM-ZONE-SW', 4, 'SITE_1', 'Zone on', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (113, 'DEVC_18', 'DEVICE', 'CLSID-ACTION-ALARM-ZONE-DISABLE', 'CLSID-DEVC-PROP-ALARM-ZONE-SW', 5, 'SITE_1', 'Zone off', NULL, NULL);
INSERT INTO DEMODeviceAction VALUES (114, 'DEVC_18', 'DEVICE', 'CLSID-ACTION-ALARM-ACKNOWLEDGE-EVENTS', 'CLSID-DEVC-PROP-ALARM-ACKNOWLEDGE-EVENTS', 6, 'SITE_1', 'Acknowledge', NULL, NULL);
INSERT INTO DEMODeviceActionFeedback VALUES (111, 'MAINTENANCE', 'DEVC_18', 'SITE_1', 'CLSID-STATE-OPERATING-MODE', 'CLSID-ACTION-ALARM-MAINTENANCE', 'CLSID-DEVC-PROP-ALARM-OPERATING-MODE', NULL, 1, '0', '0');
INSERT INTO DEMODeviceAction VALUES (121, 'DEVC_4', 'DEVICE', 'CLSID-ACTION-SCENE', 'CLSID-DEVC-PROP-LEDHUE-SW', 4, 'SITE_1', 'Scene', '<actionType name="HUESCENE"><parameter component="LIST" label="Scene" name="value" type="STRING"></parameter></actionType>', NULL);

-- Sonos: which player each player plays with (its coordinator), and the players' alarms
CREATE TABLE BoxSonosZone (DeviceKey TEXT, CoordinatorKey TEXT);
INSERT INTO BoxSonosZone VALUES ('DEVC_13', 'DEVC_13');
INSERT INTO BoxSonosZone VALUES ('DEVC_19', 'DEVC_19');

CREATE TABLE BoxSonosAlarm (AlarmId INTEGER, DeviceKey TEXT, StartTime TEXT, Duration TEXT, Path TEXT, Days TEXT, Volume INTEGER, IncludeLinkedZones INTEGER, Random INTEGER, Enabled INTEGER);
INSERT INTO BoxSonosAlarm VALUES (1, 'DEVC_13', '07:00:00', '01:00:00', 'FV:2/M3', '0,1,2,3,4', 20, 0, 0, 1);

-- Tyxal alarm: access codes (6 digits on a Tyxal+) and their level, event history (dates in
-- local time), and faults by category; a zone switched off is an inhibition
CREATE TABLE BoxAlarmCode (DeviceKey TEXT, Code TEXT, Level TEXT);
INSERT INTO BoxAlarmCode VALUES ('DEVC_18', '000000', 'MASTER');
INSERT INTO BoxAlarmCode VALUES ('DEVC_18', '123456', 'USER');
INSERT INTO BoxAlarmCode VALUES ('DEVC_18', '567890', 'LIMITED');

CREATE TABLE BoxAlarmEvent (EventId TEXT, DeviceKey TEXT, Date TEXT, Label TEXT, OriginatorId TEXT, OriginatorName TEXT, OriginatorType TEXT, Zones TEXT, OnOff INTEGER, Acknowledged INTEGER);
INSERT INTO BoxAlarmEvent VALUES ('EV_1', 'DEVC_18', '2024-05-02 08:15:00', 'Full arming', 'BADGE_1', 'Keypad', 'KEYPAD', '1,2', 1, 1);
INSERT INTO BoxAlarmEvent VALUES ('EV_2', 'DEVC_18', '2024-05-02 17:42:10', 'Intrusion', 'DET_1', 'Hall detector', 'DETECTOR', '1', 0, 0);
INSERT INTO BoxAlarmEvent VALUES ('EV_3', 'DEVC_18', '2024-05-02 17:43:30', 'Stop', 'BADGE_1', 'Keypad', 'KEYPAD', '1,2', 1, 1);
INSERT INTO BoxAlarmEvent VALUES ('EV_4', 'DEVC_18', '2024-05-03 09:05:00', 'Tamper', 'SIREN_1', 'Outdoor siren', 'SIREN', '2', 0, 0);

CREATE TABLE BoxAlarmFault (DeviceKey TEXT, Category TEXT, Label TEXT, ProductId TEXT, ProductName TEXT, ProductType TEXT, Zone TEXT);
INSERT INTO BoxAlarmFault VALUES ('DEVC_18', 'OPEN_ENTRANCE', 'Open', 'OPEN_1', 'Kitchen window', 'OPENING', '1');
INSERT INTO BoxAlarmFault VALUES ('DEVC_18', 'SELF_PROTECTIONS', 'Tamper', 'SIREN_1', 'Outdoor siren', 'SIREN', '2');
INSERT INTO BoxAlarmFault VALUES ('DEVC_18', 'OTHERS', 'Low battery', 'DET_1', 'Hall detector', 'DETECTOR', '1');

-- Energy meter (real-time page): hourly use of each energy type by category, in Wh (gas and
-- water in dm3), as a base plus a daily swing, scaled by season; counted from Installed, and the
-- user counter of each type and category from its ResetDate. The 'total' rows sum the type.
CREATE TABLE BoxMeter (DeviceKey TEXT, Type TEXT, Category TEXT, HourlyBase REAL, Swing REAL, Installed TEXT, ResetDate TEXT);
INSERT INTO BoxMeter VALUES ('DEVC_15', 'elec', 'total', NULL, NULL, '2022-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO BoxMeter VALUES ('DEVC_15', 'elec', 'heating', 300, 200, '2022-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO BoxMeter VALUES ('DEVC_15', 'elec', 'cooling', 30, 25, '2022-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO BoxMeter VALUES ('DEVC_15', 'elec', 'domestic_hot_water', 120, 80, '2022-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO BoxMeter VALUES ('DEVC_15', 'elec', 'plug', 150, 100, '2022-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO BoxMeter VALUES ('DEVC_15', 'elec', 'undetermined', 40, 20, '2022-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO BoxMeter VALUES ('DEVC_15', 'water', 'total', NULL, NULL, '2022-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO BoxMeter VALUES ('DEVC_15', 'water', 'hot', 6, 5, '2022-01-01 00:00:00', '2024-01-01 00:00:00');
INSERT INTO BoxMeter VALUES ('DEVC_15', 'water', 'cold', 12, 10, '2022-01-01 00:00:00', '2024-01-01 00:00:00');

-- its instantaneous values, read from a state of the meter times a factor (the current from the
-- power at 230 V), with the lowest and highest seen since the last reset
CREATE TABLE BoxMeterInstant (DeviceKey TEXT, InstantType TEXT, StateClsid TEXT, Factor REAL, MinValue REAL, MaxValue REAL, MinScale REAL, MaxScale REAL);
INSERT INTO BoxMeterInstant VALUES ('DEVC_15', 'POWER_ELEC', 'CLSID-STATE-POWER', 1, 350, 4200, 0, 9000);
INSERT INTO BoxMeterInstant VALUES ('DEVC_15', 'CURRENT_ELEC', 'CLSID-STATE-POWER', 0.0043478, 1.5, 18.3, 0, 45);

-- Scenario editor: device groups, and the living actions a scenario can hold (an action of the
-- devices of a category, with its parameters and their default data)
CREATE TABLE BoxDeviceGroup (GroupKey TEXT, Label TEXT, PictureKey TEXT, OrderView INTEGER, Members TEXT);
INSERT INTO BoxDeviceGroup VALUES ('GROUP_1', 'All lights', 'PIC_GROUP_1', 1, 'DEVC_1,DEVC_2,DEVC_3');

CREATE TABLE BoxLivingAction (Clsid TEXT, Label TEXT, TargetTypes TEXT, CatgClsid TEXT, ActionClsid TEXT, Parameters TEXT, Data TEXT);
INSERT INTO BoxLivingAction VALUES ('CLSID-LIVING-ACTION-LIGHTS-ON', 'Switch lights on', 'DEVICE,GROUP', 'CLSID-DEVC-A-EC', 'CLSID-ACTION-ON', NULL, NULL);
INSERT INTO BoxLivingAction VALUES ('CLSID-LIVING-ACTION-LIGHTS-OFF', 'Switch lights off', 'DEVICE,GROUP', 'CLSID-DEVC-A-EC', 'CLSID-ACTION-OFF', NULL, NULL);
INSERT INTO BoxLivingAction VALUES ('CLSID-LIVING-ACTION-SHUTTERS-POSITION', 'Set shutters position', 'DEVICE', 'CLSID-DEVC-A-MO', 'CLSID-ACTION-VALUE', '<actionType name="VALUE"><parameter component="slider" label="Position" name="value" type="INTEGER" default="50" min="0" max="100"></parameter></actionType>', '<Args><Arg name="value" value="50"/></Args>');

-- A second site, whose one user has not yet accepted the box's terms of use (EULA): the box
-- refuses his logins until he does
INSERT INTO DEMOSites VALUES ('SITE_2', 2, 0, 'PIC_SITE_2', 'Holiday home');
INSERT INTO DEMOUsers VALUES ('USER_3', 1, 'Bob', 'SITE_2', 1, 'CLSID-KEYBOARD-EN', 'USER', 0, 0, 0, 1, 0, 'dd/MM/yyyy', 0, 0, 'PIC_USER_3', 'HH:mm', 0, 'en');
CREATE TABLE BoxEula (UserKey TEXT, Accepted INTEGER);
INSERT INTO BoxEula VALUES ('USER_3', 0);

-- The box's French texts; the codes they leave out are given in English
INSERT INTO DEMOTranslation VALUES (1001, 'fr', 'CANCEL', 'Annuler');
INSERT INTO DEMOTranslation VALUES (1002, 'fr', 'ALL', 'Tout');
INSERT INTO DEMOTranslation VALUES (1003, 'fr', 'ALARM', 'Alarme');
INSERT INTO DEMOTranslation VALUES (1004, 'fr', 'CAMERAS', 'Caméras');

-- Security. The Tyxal alarm is a Tyxal+ (it reports its telecommunication warning) with two
-- zones, armed one at a time (partial arming) or all together.
INSERT INTO DEMOState VALUES (301, 'CLSID-STATE-ALARM-WARN-TELECOMMUNICATION', 'BOOLEAN', 'DEVC_18', 'DEVICE', 'FEEDBACK', '[0]', 5, 'Telecommunication fault', 'CLSID-DEVC-PROP-ALARM-OPERATING-MODE');
INSERT INTO DEMOFeedback VALUES (301, 'DEVC_18', 'CLSID-STATE-ALARM-WARN-TELECOMMUNICATION', '0', NULL, NULL, NULL, '0', NULL, NULL);
INSERT INTO DEMOState VALUES (302, 'CLSID-STATE-ALARM-ZONESTATUS', 'BOOLEAN', 'DEVC_18', 'DEVICE', 'FEEDBACK', '[1,2]', 6, 'Zones', 'CLSID-DEVC-PROP-ALARM-ZONE-SW');
INSERT INTO DEMOFeedback VALUES (302, 'DEVC_18', 'CLSID-STATE-ALARM-ZONESTATUS', '1', NULL, NULL, NULL, '0', NULL, NULL);
INSERT INTO DEMOFeedback VALUES (303, 'DEVC_18', 'CLSID-STATE-ALARM-ZONESTATUS', '2', NULL, NULL, NULL, '0', NULL, NULL);
-- the alarms' zones (the KNX alarm's group), by the index of their state
CREATE TABLE BoxAlarmZone (DeviceKey TEXT, PropNumr INTEGER, Label TEXT);
INSERT INTO BoxAlarmZone VALUES ('DEVC_18', 1, 'House');
INSERT INTO BoxAlarmZone VALUES ('DEVC_18', 2, 'Garage');
INSERT INTO BoxAlarmZone VALUES ('DEVC_12', 0, 'Alarm group');

-- The KNX alarm takes a code to activate its group.
INSERT INTO DEMODeviceAction VALUES (312, 'DEVC_12', 'DEVICE', 'CLSID-ACTION-ENABLE', 'CLSID-DEVC-PROP-ZONES-ADDR', 3, 'SITE_1', 'Code', NULL, NULL);

-- A Varuna door-code keypad of the kitchen, placed on the garden page; its code is the device's
-- password, and a right code opens the strike (gache) chosen on the keypad. The box logs each
-- code it is sent.
INSERT INTO DEMODevice VALUES ('DEVC_31', 'ROOM_2', 'SITE_1', 'PIC_DEVC_31', 31, 'CLSID-DEVC-A-PC06', NULL, 'CLSID-DEVC-A-PC', 0, 'Door keypad');
INSERT INTO DEMODeviceAction VALUES (311, 'DEVC_31', 'DEVICE', 'CLSID-ACTION-ENABLE', 'CLSID-DEVC-PROP-ZONES-ADDR', 1, 'SITE_1', 'Code', NULL, NULL);
INSERT INTO BoxProtectedDevice VALUES ('DEVC_31', '2468');
INSERT INTO DEMOWidget VALUES ('WIDG_31', 0, 3, 240, 14, 'CLSID-WIDGET-VARUNA-ACCESS-CODE', 'SITE_1', 4, 0, 'sans-serif', 0, 0, '<varunaaccesscode><devc_key>DEVC_31</devc_key><index>2</index></varunaaccesscode>', 0, 0, '0x202830', 1, 240, 40, 'Door keypad', 'PROJ_1', 'PAGE_3', 1, 255, 0, 1, 1, 320, '0x8090A0', '0xFFFFFF');
CREATE TABLE BoxDoorAccess (DeviceKey TEXT, Gache INTEGER, Opened INTEGER, Date TEXT);

-- The entrance camera turns: its pan and tilt, in steps, moved by the camera's PTZ commands.
CREATE TABLE BoxCameraPtz (CameraKey TEXT, Pan INTEGER, Tilt INTEGER, MaxStep INTEGER);
INSERT INTO BoxCameraPtz VALUES ('CAM_1', 0, 0, 5);

-- The door-phone's call: NONE, RINGING (someone pressed the bell) or ANSWERED.
CREATE TABLE BoxVisioCall (VisioKey TEXT, State TEXT);
INSERT INTO BoxVisioCall VALUES ('VISIO_1', 'NONE');

-- Device control. The RGB strip lights up when its level is raised.
INSERT INTO DEMODeviceActionFeedback VALUES (401, NULL, 'DEVC_3', 'SITE_1', 'CLSID-STATE-LIGHT', 'CLSID-ACTION-VALUE', 'CLSID-DEVC-PROP-LEDRGB-VA-POS', NULL, 0, '0', '0');
-- The colour bulbs take a colour (hex RGB) for all their bulbs.
INSERT INTO DEMODeviceAction VALUES (402, 'DEVC_4', 'DEVICE', 'CLSID-ACTION', 'CLSID-DEVC-PROP-LEDHUE-VA-RGB', 5, 'SITE_1', 'Colour', NULL, NULL);
