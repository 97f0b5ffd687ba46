-- Stand-in sync server: its seed data, a few rows per reference table. Run after schema.sql.
INSERT INTO _languages(id, short_name, name) VALUES (1, 'en', 'English'), (2, 'ru', 'Русский');
INSERT INTO _translations(id, language_id, identifier, translation) VALUES
  (1, 2, 'Kazakhstan', 'Казахстан'), (2, 2, 'Uzbekistan', 'Узбекистан'),
  (3, 2, 'Moroccan locust', 'Мароккская саранча'), (4, 2, 'Italian locust', 'Итальянский прус'),
  (5, 2, 'Solitary', 'Одиночная'), (6, 2, 'Gregarious', 'Стадная'), (7, 2, 'Low', 'Низкая'),
  (8, 2, 'Hatched', 'Отрождение'), (9, 2, 'Eggs', 'Яйца'), (10, 2, 'Steppe', 'Степь');
INSERT INTO countries(id, name) VALUES (1, 'Kazakhstan'), (2, 'Uzbekistan');
INSERT INTO companies(id, name) VALUES (1, 'Plant Protection Service'), (2, 'Agro Service');
INSERT INTO terminals(id, country_id, company_id, company_name, name, phone, qrcode) VALUES
  (1, 1, 1, 'Plant Protection Service', 'Terminal 1', '+7 700 000 0001', 'ccalm:terminal:1'),
  (2, 2, 2, 'Agro Service', 'Terminal 2', '+998 90 000 0002', 'ccalm:terminal:2');

INSERT INTO countriesregions(id, country_id, name) VALUES
  (1, 1, 'Almaty Region'), (2, 1, 'Turkistan Region'), (3, 2, 'Tashkent Region');
INSERT INTO countriesregionspoints(region_id, pos, lon, lat) VALUES
  (1, 1, 74.0, 43.2), (1, 2, 77.5, 43.0), (1, 3, 80.2, 44.5), (1, 4, 79.0, 46.0), (1, 5, 74.5, 45.5),
  (2, 1, 66.0, 42.0), (2, 2, 70.5, 42.0), (2, 3, 70.0, 44.0), (2, 4, 68.0, 45.0), (2, 5, 66.2, 44.0),
  (3, 1, 69.0, 40.7), (3, 2, 71.3, 40.8), (3, 3, 71.0, 41.9), (3, 4, 69.6, 41.8);
-- Bounding boxes from the outlines; area in km2 (shoelace in degrees, scaled at the mean latitude).
UPDATE countriesregions r SET lon_min = p.lon_min, lon_max = p.lon_max, lat_min = p.lat_min,
  lat_max = p.lat_max, area = p.area
FROM (SELECT region_id, min(lon) lon_min, max(lon) lon_max, min(lat) lat_min, max(lat) lat_max,
        abs(sum(lon * nlat - nlon * lat)) / 2 * 111.32 * 111.32 * cos(radians(avg(lat))) area
      FROM (SELECT region_id, lon, lat,
              coalesce(lead(lon) OVER w, first_value(lon) OVER w) nlon,
              coalesce(lead(lat) OVER w, first_value(lat) OVER w) nlat
            FROM countriesregionspoints WINDOW w AS (PARTITION BY region_id ORDER BY pos)) e
      GROUP BY region_id) p
WHERE r.id = p.region_id;

INSERT INTO locuststypes(id, name, sort) VALUES (1, 'Moroccan locust', 1), (2, 'Italian locust', 2),
  (3, 'Asian migratory locust', 3);
INSERT INTO borns(id, name, sort) VALUES (1, 'Hatched', 1), (2, 'Eggs', 2);
INSERT INTO fledgling(id, name, sort) VALUES (1, 'Hoppers', 1), (2, 'Fledglings', 2);
INSERT INTO list_density(id, name, percent) VALUES (1, 'Low', 10), (2, 'Medium', 50), (3, 'High', 90);
INSERT INTO list_phase(id, name, sort) VALUES (1, 'Solitary', 1), (2, 'Transiens', 2), (3, 'Gregarious', 3);
-- The forms' three sprayer selects read the types 1 (aerial), 3 (ground) and 5 (hand-held).
INSERT INTO sprayers_types(id, name, sort) VALUES (1, 'Aerial', 1), (3, 'Ground', 2), (5, 'Hand-held', 3);
INSERT INTO sprayers(id, sprayer_type_id, name, sort) VALUES (1, 5, 'Knapsack sprayer', 1),
  (2, 3, 'Vehicle-mounted sprayer', 2), (3, 1, 'Aircraft sprayer', 3);
INSERT INTO list_directions(id, name, degree) VALUES (1, 'North', 0), (2, 'East', 90), (3, 'South', 180),
  (4, 'West', 270);
INSERT INTO list_damage(id, name, damage, sort) VALUES (1, 'None', 0, 1), (2, 'Light', 1, 2), (3, 'Heavy', 2, 3);
INSERT INTO list_mortality(id, name, sort) VALUES (1, 'Counting dead insects', 1), (2, 'Quadrat count', 2);
INSERT INTO list_greenery(id, name, sort) VALUES (1, 'Green', 1), (2, 'Drying', 2), (3, 'Dry', 3);
INSERT INTO list_biotope(id, name, sort) VALUES (1, 'Steppe', 1), (2, 'Semi-desert', 2), (3, 'Field', 3);
INSERT INTO list_cover(id, name, sort) VALUES (1, 'Sparse', 1), (2, 'Medium', 2), (3, 'Dense', 3);
INSERT INTO list_age(id, name, sort) VALUES (1, 'Instar 1', 1), (2, 'Instar 2', 2), (3, 'Instar 3', 3);
INSERT INTO list_actions(id, name, sort) VALUES (1, 'Feeding', 1), (2, 'Marching', 2), (3, 'Resting', 3);
INSERT INTO list_paintings(id, name, sort) VALUES (1, 'Green', 1), (2, 'Black', 2);
INSERT INTO list_behaviors(id, name, sort) VALUES (1, 'Isolated', 1), (2, 'Grouped', 2);
INSERT INTO list_breeding(id, name, sort) VALUES (1, 'Copulation', 1), (2, 'Egg laying', 2);
INSERT INTO list_capacities(id, name, sort) VALUES (1, 'Low volume', 1), (2, 'Ultra low volume', 2);
INSERT INTO list_markings(id, name, sort) VALUES (1, 'Flags', 1), (2, 'GPS', 2);
INSERT INTO list_containers(id, name, sort) VALUES (1, 'Barrel', 1), (2, 'Canister', 2);
INSERT INTO list_containers_states(id, name, sort) VALUES (1, 'Intact', 1), (2, 'Damaged', 2);
INSERT INTO list_vegetation(id, name, sort) VALUES (1, 'Natural', 1), (2, 'Crops', 2);
INSERT INTO list_formulation(id, name, sort) VALUES (1, 'EC', 1), (2, 'ULV', 2);
INSERT INTO list_height(id, name, sort) VALUES (1, 'Low', 1), (2, 'High', 2);
INSERT INTO list_enemies(id, name, sort) VALUES (1, 'Birds', 1), (2, 'Beetles', 2);
INSERT INTO list_purpose(id, name, sort) VALUES (1, 'Crop protection', 1), (2, 'Preventive', 2);
INSERT INTO list_impact(id, name, sort) VALUES (1, 'Knock-down', 1), (2, 'Delayed', 2);
INSERT INTO list_diluted(id, name, sort) VALUES (1, 'Water', 1), (2, 'Oil', 2);

-- Treatments sent earlier by another device: one of three days ago, one of sixty days ago.
INSERT INTO frmlocustdel(uid, filled, device_id, country_id, region_id, district, terrain, observer,
    date, lat_center, lon_center, treated_area, insecticide_name) VALUES
  ('seed-del-1', true, 'other-device', 1, 1, 'Enbekshikazakh', 'Field A', 'Observer One',
    (extract(epoch FROM now())::bigint - 3 * 86400)::text, 43.7, 77.3, 120, 'Deltamethrin'),
  ('seed-del-2', true, 'other-device', 1, 1, 'Talgar', 'Field B', 'Observer One',
    (extract(epoch FROM now())::bigint - 60 * 86400)::text, 43.5, 77.1, 80, 'Deltamethrin');
INSERT INTO frmlocustdel_locations(uid, frmlocustdel_uid, pos, lon, lat) VALUES
  ('seed-loc-1', 'seed-del-1', 1, 77.30, 43.70), ('seed-loc-2', 'seed-del-1', 2, 77.32, 43.70),
  ('seed-loc-3', 'seed-del-1', 3, 77.31, 43.72), ('seed-loc-4', 'seed-del-2', 1, 77.10, 43.50),
  ('seed-loc-5', 'seed-del-2', 2, 77.12, 43.50), ('seed-loc-6', 'seed-del-2', 3, 77.11, 43.52);
