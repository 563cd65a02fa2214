# Unpacks the AARs that copy-dependencies put in target/aar: their classes go to target/classes,
# and aapt links their resources with the app's into R classes (target/r) and target/resources.ap_.
set -e
cd target/aar
for a in *.aar; do unzip -oq "$a" classes.jar 'res/*' AndroidManifest.xml -d "${a%.aar}" || [ $? = 11 ]; done
# Debian's aapt reads no <id name="x"/> tag.
sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' */res/values*/*.xml
mkdir -p ../classes ../r
for j in */classes.jar; do unzip -oq "$j" -d ../classes; done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../../AndroidManifest.xml \
  $(for r in */res; do printf ' -S %s' "$r"; done) \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -J ../r -F ../resources.ap_
