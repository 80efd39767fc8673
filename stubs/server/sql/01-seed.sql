-- Part of the plain stand-in for the app's ColdFusion backend, which can't be had here.
-- Seed rows: five users (ids 1-5, user 1 is the one signed in on the device) and messages between them.
-- Rows are added without explicit ids so that the identity columns go on counting after them.

INSERT INTO USERS (FIRSTNAME, LASTNAME, EMAIL, GID, SOCIALPHOTO, PICTURE1, CITY, STATE, ZIP, COUNTRY, PHONE,
                   BIRTHDAY, GENDER, INTEREST, RELATIONSHIP, ENTREPRENEUR, LATITUDE, LONGITUDE, DATEADDED) VALUES
('Jordan', 'Ellis', 'jordan@example.com', 'g-1001', 'http://www.appserver.example/images/avatar1.png',
 'http://www.appserver.example/images/avatar1.png', 'Los Angeles', 'CA', '90028', 'United States', '323-555-0101',
 TIMESTAMP '1988-04-12 00:00:00', 'Male', 'Women', 'Single', 'true', 34.1012181, -118.325739, TIMESTAMP '2026-01-05 09:30:00'),
('Maya', 'Brooks', 'maya@example.com', 'g-1002', 'http://www.appserver.example/images/avatar2.png',
 'http://www.appserver.example/images/avatar2.png', 'Atlanta', 'GA', '30303', 'United States', '404-555-0102',
 TIMESTAMP '1991-09-03 00:00:00', 'Female', 'Men', 'Single', 'true', 33.7489954, -84.3879824, TIMESTAMP '2026-01-07 14:10:00'),
('Andre', 'Coleman', 'andre@example.com', 'g-1003', 'http://www.appserver.example/images/avatar3.png',
 'http://www.appserver.example/images/avatar3.png', 'Chicago', 'IL', '60601', 'United States', '312-555-0103',
 TIMESTAMP '1985-02-21 00:00:00', 'Male', 'Women', 'Married', 'false', 41.8781136, -87.6297982, TIMESTAMP '2026-01-11 18:45:00'),
('Keisha', 'Howard', 'keisha@example.com', 'g-1004', 'http://www.appserver.example/images/avatar4.png',
 'http://www.appserver.example/images/avatar4.png', 'Houston', 'TX', '77002', 'United States', '713-555-0104',
 TIMESTAMP '1993-11-30 00:00:00', 'Female', 'Men', 'In a relationship', 'true', 29.7604267, -95.3698028, TIMESTAMP '2026-01-15 08:05:00'),
('Marcus', 'Reid', 'marcus@example.com', 'g-1005', 'http://www.appserver.example/images/avatar5.png',
 'http://www.appserver.example/images/avatar5.png', 'New York', 'NY', '10027', 'United States', '212-555-0105',
 TIMESTAMP '1980-06-17 00:00:00', 'Male', 'Women', 'Single', 'true', 40.8115504, -73.9464769, TIMESTAMP '2026-01-20 21:20:00');

INSERT INTO MESSAGES (SENDER_ID, RECEIVER_ID, MESSAGE, ISREAD, DATEADDED) VALUES
(1, 2, 'Hi Maya, good to meet you at the business mixer.', 1, TIMESTAMP '2026-02-01 10:00:00'),
(2, 1, 'Likewise Jordan! Let''s talk about the pop-up shop.', 1, TIMESTAMP '2026-02-01 10:12:00'),
(3, 1, 'Are you coming to the community cookout on Saturday?', 0, TIMESTAMP '2026-02-03 16:40:00'),
(2, 1, 'I sent you the vendor list.', 0, TIMESTAMP '2026-02-04 09:05:00'),
(4, 5, 'Thanks for the mentoring session, Marcus.', 0, TIMESTAMP '2026-02-05 19:30:00'),
(5, 4, 'Any time. Keep me posted on the launch.', 1, TIMESTAMP '2026-02-05 20:02:00');
